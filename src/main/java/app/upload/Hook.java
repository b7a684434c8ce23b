/*
 * Empty class; TransactionContext keeps a static field of this type.
 */
package app.upload;

public class Hook {
}
