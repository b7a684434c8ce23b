package app.upload;

/**
 * Compares dotted version strings such as "1.2.10" part by part, numbers as numbers.
 */
public class VersionUtil {

    /**
     * Negative, zero or positive as v1 is older than, the same as or newer than v2. Numeric parts
     * compare as numbers ("1.2.10" is newer than "1.2.9"), other parts as text; a missing part is 0.
     */
    public static int compareVersions(String v1, String v2) {
        String[] a = v1 == null ? new String[0] : v1.split("\\.");
        String[] b = v2 == null ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String p1 = i < a.length ? a[i] : "0";
            String p2 = i < b.length ? b[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(p1), Long.parseLong(p2));
            } catch (NumberFormatException e) {
                c = p1.compareTo(p2);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * True when the candidate is not newer than the current version.
     */
    public static boolean isUpToDate(String current, String candidate) {
        return compareVersions(candidate, current) <= 0;
    }
}
