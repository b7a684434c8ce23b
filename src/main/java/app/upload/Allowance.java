/*
 * Read-only pair of an allowed flag and a remaining count, both fixed when the object is
 * constructed.
 */
package app.upload;

public class Allowance {

	private boolean allowed;
	private long remaining;

	public Allowance(boolean allowed, long remaining) {
		this.allowed = allowed;
		this.remaining = remaining;
	}

	public boolean isAllowed() {
		return (this.allowed);
	}

	public long getRemaining() {
		return (this.remaining);
	}

}
