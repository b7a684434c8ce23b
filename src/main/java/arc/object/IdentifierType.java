package arc.object;

/**
 * The type part of an object identifier.
 */
public interface IdentifierType {

    String name();

    boolean matches(IdentifierType other);
}
