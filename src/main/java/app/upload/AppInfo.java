package app.upload;

/**
 * The running application, handed to LogSetup when the settings directory is set up.
 */
public class AppInfo {

	private static final AppInfo INSTANCE = new AppInfo();

	public static AppInfo getInstance() {
		return INSTANCE;
	}
}
