/*
 * Class with a single private static ThreadLocal field.
 */
package app.upload;

public class ThreadLocalHolder {

	private static ThreadLocal threadValue = new ThreadLocal();

}
