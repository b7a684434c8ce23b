/*
 * Turns a byte count into a short readable string in decimal (1000-based) units, scaling the
 * number with scaleToUnit and picking the matching suffix with unitSuffix.
 */
package app.upload;

import java.text.DecimalFormat;

/**
 * Format a byte size - number of bytes - to a descriptive string.
 */
public class ByteFormatter {
    /**
     * The '#' digits are optional, so trailing zeros are dropped and the rounding in scaleToUnit
     * decides how many fraction digits show.
     */
    private static final DecimalFormat formatter = new DecimalFormat("###.########");

    public static String format(long bytes) {
        if (bytes < 0L)
            return "-";

        if (bytes == Long.MAX_VALUE)
            return "infinity bytes";

        // scaleToUnit and unitSuffix test the same thresholds, so they must be changed together;
        // for 1,500,000 bytes the value is 1.5 and the suffix MB, giving "1.5 MB".
        double newValue = scaleToUnit(bytes);

        String unitToPrint = unitSuffix(bytes);

        return formatter.format(newValue) + " " + unitToPrint;
    }

    public static double scaleToUnit(long bytes) {
        double toFormat = bytes;

        // Larger units keep more decimals: EB is rounded to five places, PB to four, TB and GB to
        // three, MB and KB to two.
        if (bytes >= 1000000000000000000L)
            return (Math.round((toFormat / 1e18) * 100000.0)) / 100000.0;

        if (bytes >= 1000000000000000L)
            return (Math.round((toFormat / 1e15) * 10000.0)) / 10000.0;

        if (bytes >= 1000000000000L)
            return (Math.round((toFormat / 1e12) * 1000.0)) / 1000.0;

        if (bytes >= 1000000000L)
            return (Math.round((toFormat / 1e9) * 1000.0)) / 1000.0;

        if (bytes >= 1000000L)
            return (Math.round((toFormat / 1e6) * 100.0)) / 100.0;

        if (bytes >= 1000L)
            return (Math.round((toFormat / 1e3) * 100.0)) / 100.0;

        // Below 1000 the count is returned unscaled.
        return bytes;
    }

    public static String unitSuffix(long bytes) {
        if (bytes >= 1000000000000000000L)
            return "EB";

        if (bytes >= 1000000000000000L)
            return "PB";

        if (bytes >= 1000000000000L)
            return "TB";

        if (bytes >= 1000000000L)
            return "GB";

        if (bytes >= 1000000L)
            return "MB";

        if (bytes >= 1000L)
            return "KB";

        // Only exactly one byte gets the singular, so zero prints as "0 bytes".
        if (bytes == 1L)
            return "byte";

        return "bytes";
    }
}
