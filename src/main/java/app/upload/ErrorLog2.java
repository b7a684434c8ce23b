package app.upload;

/**
 * The error helper (ErrorLog) under the name the desktop program and history loading use.
 */
public class ErrorLog2 extends ErrorLog {
}
