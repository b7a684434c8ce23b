/*
 * Routes errors to every listener in a shared static list or, when that list is empty, formats
 * each one as text and writes it through the single-message log method.
 */
package app.upload;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * <code>LogFacade</code> provides a general purpose logging facade. Errors are
 * passed to registered listeners, or logged when there are none.
 */
public class LogFacade {
    private static Logger2 logger = null;

    private static List listeners;

    static {
        // Vector gives synchronized access to the shared listener list.
        listeners = new Vector();
    }

    public static void log(String errorMessage,
                           Throwable error) {
        if (CollectionUtils.isNotEmpty(listeners)) {
            Iterator itListeners;
            ErrorListener listener;

            itListeners = listeners.iterator();

            while (itListeners.hasNext()) {
                listener = (ErrorListener) itListeners.next();

                listener.onError(errorMessage,
                        error);
            }
        } else {
            // With no listeners, a null message logs only the error description; otherwise the
            // message and the description are joined by a colon and a newline.
            if (errorMessage == null)
                log(ErrorLog.describe(error));
            else
                log(errorMessage + ":\n" +
                        ErrorLog.describe(error));

        }
    }

    /**
     * Default method to log messages.
     */
    public static void log(String message) {
        // While logger is null, messages are printed to standard output at level 1; otherwise they
        // go to the logger at that same level.
        if (logger == null)
            Logger2.printTo(System.out,
                    1, message);
        else
            logger.log(1, message);
    }

}
