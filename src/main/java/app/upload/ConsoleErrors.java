/*
 * Prints an error message, and optionally a formatted throwable, to standard error, then ends the
 * process with status 1.
 */
package app.upload;

public class ConsoleErrors {

   public static void exitWithError(String msg) {

      System.err.println(msg);
      System.exit(1);

   }

   public static void exitWithError(String msg, Throwable e) {

      System.err.println(msg);
      System.err.println(ErrorLog.format(e));
      System.exit(1);

   }

}
