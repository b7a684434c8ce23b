package app.upload;

public class NumberUtils {
    /**
     * Return +1, 0 or -1 according to value.
     *
     * @param value Value to signum.
     * @return +1,0 or -1 corresponding to positive,zero and negative.
     */
    public static int signum(long value) {
        // Same results as Long.signum.
        if (value > 0L)
            return 1;

        if (value == 0L)
            return 0;

        return -1;
    }

    /**
     * Determine if a string consists only of digits,
     * allowing a sign at the front.
     *
     * @param string
     * @return True if the string is an integer.
     */
    public static boolean isInteger(String string) {
        int cursor;
        char chr;

        // An empty string is rejected; a null string throws NullPointerException.
        if (string.length() == 0)
            return false;

        // '-' only allowed at the front

        cursor = 0;

        while (cursor < string.length()) {
            chr = string.charAt(cursor);

            // Character.isDigit accepts Unicode digits from any script, not only 0-9; a leading
            // plus sign is rejected.
            if (!Character.isDigit(chr)) {
                if (chr == '-') {
                    if (cursor > 0)
                        return false;
                } else
                    return false;
            }

            cursor++;
        }

        return true;
    }

    /**
     * Determine if the specified text conforms to a number - may be a decimal.
     * Doesn't deal with hexadecimal, just simple integer or decimal values.
     *
     * @param text The text to understand.
     * @return True if the text is a decimal number.
     */
    public static boolean isDecimal(String text) {
        int cursor;
        char chr;
        boolean foundDecimalPoint;

        if (text.length() == 0)
            return false;

        // '-' only allowed at the front

        // '.' only allowed once
        
        foundDecimalPoint = false;

        cursor = 0;

        // Digits may be absent on either side of the point: ".5" and "1." both pass.
        while (cursor < text.length()) {
            chr = text.charAt(cursor);

            // Same Unicode digit rule as isInteger.
            if (!Character.isDigit(chr)) {
                if (chr == '-') {
                    if (cursor > 0)
                        return false;
                } else if (chr == '.') {
                    if (!foundDecimalPoint) {
                        foundDecimalPoint = true;
                    } else {
                        // A second '.' is an issue.
                        return false;
                    }
                } else {
                    // Not digit or decimal point - definitely not acceptable.
                    return false;
                }
            }

            cursor++;
        }

        return true;
    }

}
