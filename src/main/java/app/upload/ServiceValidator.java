/*
 * Callback that decides whether a value is accepted by a named service, optionally ignoring case.
 */
package app.upload;

public interface ServiceValidator
  {
    boolean validate(String serviceName, String value, boolean caseSensitive);
  }
