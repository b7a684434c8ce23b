package app.upload;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The error helper: formats errors and logs them.
 */
public class ErrorLog {

	private static final List<ErrorHandler> handlers = new CopyOnWriteArrayList<ErrorHandler>();

	// ------------------------------------------------------------------------
	/**
	 * The stack trace with its causes; an empty string for null.
	 */
	public static String format(Throwable t) {
		if (t == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	// ------------------------------------------------------------------------
	/**
	 * One line: the class and message; an empty string for null.
	 */
	public static String describe(Throwable t) {
		return t == null ? "" : t.toString();
	}

	// ------------------------------------------------------------------------
	public static void register(ErrorHandler handler) {
		handlers.add(handler);
	}

	// ------------------------------------------------------------------------
	public static void log(Throwable t) {
		log(null, t);
	}

	/**
	 * Writes the error to the data mover log, then hands it to every registered handler, or prints
	 * it to standard error when none is registered.
	 */
	public static void log(String message, Throwable t) {
		DataMoverLog.log(1, message == null ? describe(t) : message, t);
		if (handlers.isEmpty()) {
			System.err.println((message == null ? "" : message + ": ") + format(t));
		} else {
			for (ErrorHandler h : handlers) {
				h.logError(message, t);
			}
		}
	}
}
