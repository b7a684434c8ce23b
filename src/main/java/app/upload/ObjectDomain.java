package app.upload;

/**
 * The domain part of an object identifier.
 */
public interface ObjectDomain {

    String name();

    boolean matches(ObjectDomain other);
}
