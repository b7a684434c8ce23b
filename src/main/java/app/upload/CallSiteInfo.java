package app.upload;

/**
 * The call stack of the code that asks, as text, for diagnostic log lines.
 */
public class CallSiteInfo {

	/**
	 * One "\tat frame" line per frame, starting with the caller of the method that asks.
	 */
	public static String describe() {
		StackTraceElement[] frames = new Throwable().getStackTrace();
		StringBuilder sb = new StringBuilder();
		// frame 0 is this method, frame 1 the method asking
		for (int i = 2; i < frames.length; i++) {
			sb.append("\tat ").append(frames[i]).append('\n');
		}
		return sb.toString();
	}
}
