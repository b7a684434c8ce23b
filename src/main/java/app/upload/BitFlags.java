package app.upload;

/**
 * For working with bit fields and flag masks.
 */
public class BitFlags {
    /**
     * Determine if an integer (a 32-bit bit field) has a specified flag or
     * combination of flags set. This is a standard bit field flag test,
     * using bitwise AND;
     *
     * @param bitFlags  The bit field to test.
     * @param flagsMask Flags or combinations of flags to test for.
     * @return True if the test flags are present, false otherwise.
     */
    public static boolean hasFlags(int bitFlags, int flagsMask) {
        // True only when every bit of the mask is set; a zero mask always passes. Example: flags
        // 0b0110 with mask 0b0011 gives false.
        if ((bitFlags & flagsMask) == flagsMask)
            return true;
        else
            return false;
    }

    /**
     * Determine if an integer (a 64-bit bit field) has a specified flag or
     * combination of flags set. This is a standard bit field flag test,
     * using bitwise AND;
     *
     * @param bitFlags  The bit field to test.
     * @param flagsMask Flags or combinations of flags to test for.
     * @return True if the test flags are present, false otherwise.
     */
    public static boolean hasFlags(long bitFlags, long flagsMask) {
        // Same all-bits test as the int form, over 64 bits.
        if ((bitFlags & flagsMask) == flagsMask)
            return true;
        else
            return false;
    }

}
