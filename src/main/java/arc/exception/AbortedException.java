package arc.exception;

/**
 * Thrown (unchecked) when a transfer or copy is cancelled.
 */
public class AbortedException extends RuntimeException {

    public AbortedException() {
        super("Aborted");
    }

    public AbortedException(String message) {
        super(message);
    }
}
