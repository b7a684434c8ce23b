package app.upload;

/**
 * One value of an enumeration type, with an optional description; its text is the value.
 */
public class EnumEntry {

    private final String value;
    private final String description;

    public EnumEntry(String value, String description) {
        this.value = value;
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public boolean sameAs(EnumEntry other) {
        return ObjectUtil.equal(value, other.value) && ObjectUtil.equal(description, other.description);
    }

    @Override
    public String toString() {
        return value;
    }
}
