package app.upload;

/**
 * Path string helpers: the last element of a path, joining two parts, and a file name's extension.
 */
public class PathUtil {

	/**
	 * The text after the last separator ("a/b/c" gives "c"); trailing separators are ignored.
	 */
	public static String leafName(String path, String sep) {
		if (path == null) {
			return null;
		}
		while (path.length() > sep.length() && path.endsWith(sep)) {
			path = path.substring(0, path.length() - sep.length());
		}
		int idx = path.lastIndexOf(sep);
		return idx == -1 || path.equals(sep) ? path : path.substring(idx + sep.length());
	}

	public static String lastElement(String path, String sep) {
		return leafName(path, sep);
	}

	/**
	 * Joins two parts with exactly one separator between them; a null or empty part gives the other.
	 */
	public static String join(String first, String second, String sep) {
		if (first == null || first.isEmpty()) {
			return second;
		}
		if (second == null || second.isEmpty()) {
			return first;
		}
		boolean a = first.endsWith(sep);
		boolean b = second.startsWith(sep);
		if (a && b) {
			return first + second.substring(sep.length());
		}
		return a || b ? first + second : first + sep + second;
	}

	/**
	 * The path with its '/' separators written as sep ("a/b" with "\\" gives "a\\b").
	 */
	public static String join(String path, String sep) {
		return path.replace("/", sep);
	}

	/**
	 * The text after the last '.' of a file name, or null when it has none.
	 */
	public static String extensionOf(String name) {
		int idx = name == null ? -1 : name.lastIndexOf('.');
		return idx <= 0 || idx == name.length() - 1 ? null : name.substring(idx + 1);
	}
}
