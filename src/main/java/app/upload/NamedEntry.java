package app.upload;

/**
 * A name with a string value (upload arguments, field values, headers, option values).
 */
public class NamedEntry {

    private final String name;
    private final String value;

    public NamedEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
