package arc.exception;

/**
 * Thrown when an operation is not supported here (e.g. on this platform).
 */
public class NotSupportedException extends Exception {

    public NotSupportedException(String message) {
        super(message);
    }
}
