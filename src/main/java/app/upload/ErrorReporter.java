package app.upload;

/**
 * The error helper (ErrorLog) under the name the workers, updates and exports use.
 */
public class ErrorReporter extends ErrorLog {
}
