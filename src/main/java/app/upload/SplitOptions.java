/*
 * Public flags that WordSplitter reads to decide hyphen, asterisk, end-of-input and numeric-word
 * handling.
 */
package app.upload;

public class SplitOptions {
  public boolean splitOnHyphen = false;
  public boolean includeEnd = false;
  public boolean splitOnAsterisk = false;
  public boolean keepCase = false;
}
