/*
 * A field type for references whose values are plain identifier text: any non-null, non-empty
 * string is valid, and empty values are not allowed.
 */
package app.upload;

/**
 * A reference to another object by its identifier text; any non-empty text is valid.
 */
public class ReferenceType extends DataType {

    @Override
    public DataType copy() {
        return new ReferenceType();
    }

    @Override
    public int getTypeId() {
        return 1;
    }

    @Override
    public String getTypeName() {
        return "reference";
    }

    @Override
    public String describe() {
        return "A reference to another object";
    }

    @Override
    public void load(XmlElement source, LoadContext context) {
    }

    @Override
    public boolean isValid(String value) {
        return value != null && !value.isEmpty();
    }

    @Override
    public Object coerce(Object object) {
        // Anything non-null becomes its toString() text; null stays null.
        return (object == null) ? null : object.toString();
    }

    @Override
    public String format(Object object) {
        // Unlike coerce, this throws NullPointerException for a null object.
        return object.toString();
    }

    @Override
    public boolean allowsEmpty() {
        return false;
    }

    @Override
    public Class getValueClass() {
        return null;
    }
}
