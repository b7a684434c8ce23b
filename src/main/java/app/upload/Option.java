package app.upload;

/**
 * A declared command-line option: name, value type, description and whether a value is required.
 */
public class Option {

    private final String name;
    private final DataType dataType;
    private final String description;
    private final boolean required;

    public Option(String name, DataType dataType, String description, boolean required) {
        this.name = name;
        this.dataType = dataType;
        this.description = description;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The number of values that must be given: 1 for a required option, else 0.
     */
    public int getValueCount() {
        return required ? 1 : 0;
    }
}
