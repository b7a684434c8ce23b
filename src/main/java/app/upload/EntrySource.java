/*
 * Supplies transfer entries one at a time through next.
 */
package app.upload;

public interface EntrySource {
    public abstract TransferEntry next();
}
