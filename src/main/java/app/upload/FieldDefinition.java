/*
 * Reads one field definition from an XML element: name, label, description, occurrence bounds, a
 * default or constant value and a data type. Reserved type names get a PlaceholderType, and other
 * names are built by the data type factory, which for e-mail types may also give a dictionary
 * filter. Callers read the results through getters and check input with validate.
 */
package app.upload;

import arc.dtype.DataTypeFactory;
import arc.dtype.EmailAddressType;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Describes an abstract definition of a field such as type, name, description.
 */
public class FieldDefinition {

	private String name;
	private String label;
	private String description;
	private int minOccurs;
	private int maxOccurs;
	private String value;
	private boolean constant;
	private DataType type;
	private ItemListFilter emailType;

	/**
	 * Type names that bypass the data type factory and become a PlaceholderType.
	 */
	private static final List reservedTypes = new LinkedList (Arrays.asList (new String[] { "asset", "asset-id", "citeable-id", "object", "person", "user" }));

	public FieldDefinition(XmlElement source) {
		this.name = source.value ("@name");
		this.label = source.value ("@label");
		this.description = source.value ("description");
		// With the attributes absent, min-occurs defaults to 1, which makes the field required,
		// and max-occurs defaults to -1.
		this.minOccurs = source.intValue ("@min-occurs", 1);
		this.maxOccurs = source.intValue ("@max-occurs", -1);
		this.value = source.value ("value");
		// The value counts as constant only when value/@as is exactly "constant"; a missing
		// attribute reads as "default".
		this.constant = source.valueOrDefault ("value/@as", "default").equals ("constant");

		String typeName = source.value ("@type");
		if (reservedTypes.contains (typeName)) {
			this.type = new PlaceholderType (typeName);
		} else {
			this.type = DataTypeFactory.create (typeName, source);
			if (this.type instanceof EmailAddressType) {
				Dictionary dictionary = ((EmailAddressType) this.type).getDictionary();
				if (dictionary != null) {
					this.emailType = (ItemListFilter) dictionary.getFilter();
				}
			}
		}
	}

	public String getName() {
		return (name);
	}

	public String getLabel() {
		if (label == null) {
			return (name);
		} else {
			return (label);
		}
	}

	public boolean hasDescription() {
		if (description == null) {
			return (false);
		} else {
			return (true);
		}
	}

	public String getDescription() {
		return (description);
	}

	public DataType getType() {
		return (type);
	}

	public ItemListFilter getEmailTypeDefinition() {
		return (emailType);
	}

	public String getValue() {
		return (value);
	}

	public boolean isConstant() {
		return (constant);
	}

	/**
	 * Checks if a value is required in order to create an object containing the field.
	 *
	 * @return <code>True</code> if a value must be provided for the field.
	 */
	public boolean isRequired() {
		if (minOccurs > 0) {
			return (true);
		} else {
			return (false);
		}
	}

	public int getMinOccurs() {
		return(minOccurs);
	}

	public int getMaxOccurs() {
		return(maxOccurs);
	}

	public String validate(String value) {
		// A null value passes when min-occurs is 0 and fails when it is 1; for a larger minimum it
		// falls through to the type check.
		if (value == null) {
			if (minOccurs == 0) {
				return null;
			} else if (minOccurs == 1) {
				return "This value is mandatory and must be specified";
			}
		}
		if (type.isValid (value)) {
			return null;
		} else {
			return type.describe();
		}
	}
}
