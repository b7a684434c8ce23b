/*
 * Mapper that turns each XML element it is given into a FieldDefinition.
 */
package app.upload;

class FieldDefinitionFactory
	implements Mapper {

	public FieldDefinition create(XmlElement source) {
		return (new FieldDefinition (source));
	}

	@Override
	public Object map(Object source) {
		return create ((XmlElement) source);
	}

}
