/*
 * Checked parse exception that keeps the platform line separator, defaulting to a newline.
 */
package arc.nxml.parser;

public class ParseException extends Exception
{
  protected String lineSeparator = System.getProperty("line.separator", "\n");
}
