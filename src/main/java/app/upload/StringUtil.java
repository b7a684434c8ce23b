package app.upload;

import java.util.Collection;
import java.util.Iterator;

/**
 * Null-safe string helpers: equality, emptiness, joining, padding and case.
 */
public class StringUtil {

    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equals(String a, String b) {
        return equal(a, b);
    }

    public static boolean isEqual(String a, String b) {
        return equal(a, b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Null, empty and whitespace-only text are blank.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /**
     * Joins the elements' text with ", ".
     */
    public static String join(Collection values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (Iterator it = values.iterator(); it.hasNext();) {
                sb.append(it.next());
                if (it.hasNext()) {
                    sb.append(", ");
                }
            }
        }
        return sb.toString();
    }

    /**
     * The text after the last separator, or the whole text when there is none.
     */
    public static String lastSegment(String s, char separator) {
        if (s == null) {
            return null;
        }
        return s.substring(s.lastIndexOf(separator) + 1);
    }

    /**
     * Right-pads s with padWith until it is at least width characters long.
     */
    public static String pad(String s, int width, String padWith) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < width) {
            sb.append(padWith);
        }
        return sb.toString();
    }

    /**
     * Upper-cases the first letter of each word and lower-cases the rest.
     */
    public static String toTitleCase(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        boolean start = true;
        for (char c : s.toCharArray()) {
            sb.append(start ? Character.toTitleCase(c) : Character.toLowerCase(c));
            start = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    /**
     * At most max characters of s.
     */
    public static String truncate(String s, int max) {
        if (s == null || s.length() <= max) {
            return s;
        }
        return s.substring(0, max);
    }
}
