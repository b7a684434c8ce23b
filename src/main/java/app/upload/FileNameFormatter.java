package app.upload;

/**
 * Formats a path as a CSV field: quoted, with its quotes doubled, when it holds a comma, a quote or a line break.
 */
public class FileNameFormatter {

    public static String format(String path) {
        if (path == null) {
            return "";
        }
        if (path.indexOf(',') < 0 && path.indexOf('"') < 0 && path.indexOf('\n') < 0 && path.indexOf('\r') < 0) {
            return path;
        }
        return "\"" + path.replace("\"", "\"\"") + "\"";
    }
}
