package app.upload;

/**
 * Trims the trailing separators of a path ("a/b/" gives "a/b"); a leading one stays.
 */
public class PathTrimmer {

    public static String trim(String path, String separator) {
        if (path == null) {
            return null;
        }
        String out = path;
        while (out.length() > separator.length() && out.endsWith(separator)) {
            out = out.substring(0, out.length() - separator.length());
        }
        return out;
    }
}
