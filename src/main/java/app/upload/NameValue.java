package app.upload;

/**
 * The name CommandLineArguments uses for NamedEntry.
 */
public class NameValue extends NamedEntry {

    public NameValue(String name, String value) {
        super(name, value);
    }
}
