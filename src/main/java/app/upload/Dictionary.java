package app.upload;

import arc.exception.NotFoundException;

/**
 * A named server dictionary; its terms are fetched once, as an ItemFilter, from the provider.
 */
public class Dictionary {

    /**
     * The source of dictionaries, set when the dictionary service gets its connection.
     */
    private static DictionaryProvider provider;

    private final String name;
    private ItemFilter filter;

    public Dictionary(String name) {
        this.name = name;
    }

    public static void setProvider(DictionaryProvider p) {
        provider = p;
    }

    public String getName() {
        return name;
    }

    /**
     * The dictionary's terms, or null when there is no provider or it fails.
     */
    public synchronized ItemFilter getFilter() {
        if (filter == null && provider != null) {
            try {
                filter = provider.getDictionary(name);
            } catch (Exception e) {
                filter = null;
            }
        }
        return filter;
    }

    public ItemFilter lookup() throws NotFoundException {
        ItemFilter f = getFilter();
        if (f == null) {
            throw new NotFoundException("Dictionary not found: " + name);
        }
        return f;
    }

    /**
     * Same as lookup; NotFoundException arrives undeclared.
     */
    public ItemFilter getValidator() {
        try {
            return lookup();
        } catch (Throwable t) {
            throw Dictionary.<RuntimeException>sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Dictionary) && ObjectUtil.equal(name, ((Dictionary) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
