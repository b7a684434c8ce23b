/*
 * Empty marker interface; TransactionContext keeps a static field of this type.
 */
package app.upload;

public abstract interface Marker3 {
}
