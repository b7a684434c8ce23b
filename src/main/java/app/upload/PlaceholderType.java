/*
 * Data type that only reports the name it was built with; every other method returns null, zero or
 * false, and load reads nothing.
 */
package app.upload;

/**
 * PlaceholderType stands in for a reserved type name; it provides no
 * validation or conversion.
 */
public class PlaceholderType
	extends DataType {

	String typeName;

	public PlaceholderType(String typeName) {
		this.typeName = typeName;
	}

	@Override
	public DataType copy() {
		return null;
	}

	@Override
	public int getTypeId() {
		return 0;
	}

	@Override
	public String getTypeName() {
		return typeName;
	}

	@Override
	public String describe() {
		return null;
	}

	@Override
	public void load(XmlElement source, LoadContext context) {
	}

	@Override
	public boolean isValid(String value) {
		// With isValid false, FieldDefinition.validate returns the result of describe, which is
		// null here.
		return false;
	}

	@Override
	public Object coerce(Object object) {
		return null;
	}

	@Override
	public String format(Object object) {
		return null;
	}

	@Override
	public Class getValueClass() {
		return null;
	}
}
