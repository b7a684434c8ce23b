package app.upload;

/**
 * The contact of a shareable: three lines (domain, user, name), the first always shown, the other two when set.
 */
public class ChunkOptions {

    private final String domain;
    private final String user;
    private final String name;

    public ChunkOptions(String domain, String user, String name) {
        this.domain = domain;
        this.user = user;
        this.name = name;
    }

    /**
     * Reads a {@code contact} element; null when there is none.
     */
    public static ChunkOptions parse(XmlElement contact) {
        if (contact == null) {
            return null;
        }
        return new ChunkOptions(contact.value("domain"), contact.value("user"), contact.value("name"));
    }

    public String getDomain() {
        return domain;
    }

    public String getUser() {
        return user;
    }

    public String getName() {
        return name;
    }

    public String getPrimaryContact() {
        return domain;
    }

    public String getSecondaryContact() {
        return user;
    }

    public String getTertiaryContact() {
        return name;
    }
}
