package arc.exception;

import java.io.IOException;

/**
 * Thrown when a file or directory to be created already exists.
 */
public class AlreadyExistsException extends IOException {

    public AlreadyExistsException(String message) {
        super(message);
    }
}
