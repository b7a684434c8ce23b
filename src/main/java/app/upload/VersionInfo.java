package app.upload;

/**
 * VersionInfo provides static version and build information.
 */
public class VersionInfo {

	public static String getVersion() {
		// Both values are literals. Nothing is read from the build or the environment at run time.
		return "1.2.10";
	}

	public static String getBuildDate() {
		return "06-Feb-2024 14:36:19 AEDT";
	}

}
