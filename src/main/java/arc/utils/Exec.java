/*
 * Holds a static command array and a static handle array, both initially null.
 */
package arc.utils;

import app.upload.EmptyHolder;

public class Exec
{
  private static String[] command = null;

  private static EmptyHolder[] handles = null;
}
