package app.upload;

/**
 * This is a class to determine the OS platform.
 *
 */
public class Platform2 {
	/**
	 * It returns the name of the OS this VM is running on. The name is one of
	 * <ul>
	 * <li>linux</li>
	 * <li>windows</li>
	 * <li>macos</li>
	 * <li>other</li>
	 * </ul>
	 * 
	 * @return os name.
	 * 
	 * @see java.lang.System#getProperty(java.lang.String)
	 */
	public static String platform() {
		final String osName = System.getProperty("os.name").toLowerCase();

		if (osName.startsWith("linux")) {
			return "linux";
		} else if (osName.startsWith("windows")) {
			return "windows";
		} else if (osName.startsWith("mac")) {
			return "macos";
		} else {
			return "other";
		}
	}

	/**
	 * Test whether the OS this VM is running on has the given name. The name
	 * might be one of
	 * <ul>
	 * <li>linux</li>
	 * <li>windows</li>
	 * <li>macos</li>
	 * <li>other</li>
	 * </ul>
	 * 
	 * @param name
	 *            The name of the OS, ignoring the case
	 * 
	 * @return true if the OS has the given name.
	 */
	public static boolean isPlatform(final String name) {
		return Platform2.platform().equalsIgnoreCase(name);
	}

}
