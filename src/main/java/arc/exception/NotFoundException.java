package arc.exception;

/**
 * Thrown when a named thing (e.g. a dictionary) cannot be found.
 */
public class NotFoundException extends Exception {

    public NotFoundException(String message) {
        super(message);
    }
}
