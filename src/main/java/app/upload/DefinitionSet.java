package app.upload;

import java.util.List;

/**
 * DefinitionSet holds the field definitions read from a definition element.
 */
public class DefinitionSet {

	private List elements;
	private boolean serverSideValidation;

	/**
	 * Instances are built only through parse.
	 */
	private DefinitionSet(List elements, boolean serverSideValidation) {
		this.elements = elements;
		this.serverSideValidation = serverSideValidation;
	}

	/**
	 * Returns the list of {@link FieldDefinition} elements, each describing a field definition.
	 *
	 * @return a list of {@link FieldDefinition} objects.
	 */
	public List getElements() {
		return (elements);
	}

	public boolean isServerSideValidation() {
		return (serverSideValidation);
	}

	/**
	 * Creates a {@link DefinitionSet} from the specified source definition.
	 *
	 * @param source the source
	 * @return the {@link DefinitionSet} for the source.
	 */
	public static DefinitionSet parse(XmlElement source) {
		// Each definition/element child becomes one FieldDefinition, in document order. An absent
		// server-side-validation element means false.
		List elements = source.mapElements ("definition/element", new FieldDefinitionFactory());
		boolean serverSideValidation = source.booleanValue ("server-side-validation", false);
		return (new DefinitionSet (elements, serverSideValidation));
	}

}
