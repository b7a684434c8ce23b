package arc.object;

import app.upload.ObjectDomain;

/**
 * Identifies an object by domain, type and value.
 * 
 * 
 */
public class ObjectIdentifier {

    /**
     * Contains the object domain.
     */
    private ObjectDomain domain;

    /**
     * Contains the object type.
     */
    private IdentifierType type;

    /**
     * Contains the identifier value.
     */
    private String value;

    /**
     * Gets the {@link ObjectDomain} to which this object belongs.
     * 
     * @return the domain the object belongs to.
     */
    public ObjectDomain getDomain() {
        return domain;
    }

    /**
     * Gets the type of this id.
     * 
     * @return the type
     */
    public IdentifierType getType() {
        return type;
    }

    /**
     * The value of the id.
     * 
     * @return the id value.
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns the qualified id in terms of domain, type and value.
     * 
     * @return the qualified identifier.
     */
    public String toQualifiedString() {
        // Joins the parts with colons, e.g. a value of 42 gives "<domain>:<type>:42". Throws if
        // domain or type is null.
        return getDomain().name() + ":" + getType().name() + ":" + getValue();
    }

    @Override
    public String toString() {
        return toQualifiedString();
    }

    @SuppressWarnings("unused")
    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }

        final ObjectIdentifier other = (ObjectIdentifier) obj;

        // Both objects must be the exact same class. Type and domain compare through matches(),
        // not equals(). A null value, type or domain on obj makes the result false.
        return other.getValue() != null && other.getValue().equals(getValue())
                && other.getType() != null
                && other.getType().matches(getType())
                && other.getDomain() != null
                && other.getDomain().matches(getDomain());

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination of value, type and domain. A null part contributes 0.
        int result = (getValue() != null ? getValue().hashCode() : 0);
        result = 31 * result + (getType() != null ? getType().hashCode() : 0);
        result = 31 * result + (getDomain() != null ? getDomain().hashCode() : 0);
        return result;
    }

}
