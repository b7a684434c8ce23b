package app.upload;

/**
 * Call-site information (CallSiteInfo) under the name FileUtils uses.
 */
public class Diagnostics {

	public static String callerInfo() {
		return CallSiteInfo.describe();
	}
}
