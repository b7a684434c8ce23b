package app.upload;

/**
 * Receives informational and error messages.
 */
public interface Logger {

    /**
     * info takes informational messages; error takes failure messages.
     */
    public void info(String msg);

    public void error(String msg);
}
