/*
 * Keeps the current thread's transaction context in a ThreadLocal and gets its nesting depth from
 * an attached DepthProvider. The depth is 0 when there is no context or no provider.
 */
package app.upload;

public class TransactionContext {

	private DepthProvider depthProvider;

	public static boolean isActive(boolean isStable) {
		if (isStable) {
			return stabilityChecker.isStable();
		} else {
			// Without the stability check, a transaction counts as active exactly when the current
			// depth is not zero.
			if (getDepth() == 0) {
				return false;
			}
			return true;
		}
	}

	public static TransactionContext getCurrent() {
		return (TransactionContext) currentHolder.get();
	}

	public static int getDepth() {
		TransactionContext trans = TransactionContext.getCurrent();
		if (TransactionContext.getCurrent() == null) {
			return 0;
		}
		if (trans.depthProvider == null) {
			return 0;
		}
		return trans.depthProvider.depth();
	}

	private static ThreadLocal currentHolder;
	private static StabilityChecker stabilityChecker;
	private static Hook hook;
	private static Marker3 tag;

	static {
		currentHolder = new ThreadLocal();
		stabilityChecker = null;
		hook = null;
		tag = null;
	}

}
