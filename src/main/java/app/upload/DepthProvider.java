/*
 * Supplies a depth value, which TransactionContext reads to decide whether a transaction is
 * active.
 */
package app.upload;

public interface DepthProvider {
	public int depth();
}
