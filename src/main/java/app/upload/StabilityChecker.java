/*
 * Reports whether something is stable; TransactionContext.isActive(true) returns its answer.
 */
package app.upload;

public interface StabilityChecker {
	public boolean isStable();
}
