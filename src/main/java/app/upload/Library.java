package app.upload;

/**
 * Library defines global features of the core library.
 */
public abstract class Library {

	/**
	 * The name for the library.
	 */
	public static String libraryName = "arcio";

}
