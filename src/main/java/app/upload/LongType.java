/*
 * Describes a long-integer data type with inclusive bounds and a radix, and converts between text
 * and Long values. load reads the bounds and radix from configuration; isValid, coerce and format
 * then all use that radix, so they agree with each other. Parsing and formatting map the words
 * infinity and -infinity to Long.MAX_VALUE and Long.MIN_VALUE, so the extreme bounds round-trip
 * through text. Conversion failures are thrown as checked exceptions without a throws clause, by
 * way of sneakyThrow.
 */
package app.upload;

public class LongType extends DataType {
    public static final LongType DEFAULT = new LongType();
    /**
     * Each preset uses radix 10 and inclusive bounds, so NON_NEGATIVE accepts 0 and NEGATIVE
     * accepts -1.
     */
    public static final LongType NON_NEGATIVE = new LongType(0, Long.MAX_VALUE);
    public static final LongType POSITIVE = new LongType(1, Long.MAX_VALUE);
    public static final LongType NEGATIVE = new LongType(Long.MIN_VALUE, -1);

    public LongType() {
        minValue = Long.MIN_VALUE;
        maxValue = Long.MAX_VALUE;
        radix = 10;
    }

    public LongType(long min, long max) {
        minValue = min;
        maxValue = max;
        radix = 10;
    }

    @Override
    public boolean sameAs(DataType other) {
        if (!super.sameAs(other))
            return false;

        LongType that = (LongType)other;

        if (this.minValue != that.minValue)
            return false;
        if (this.maxValue != that.maxValue)
            return false;
        if (this.radix != that.radix)
            return false;

        return true;
    }

    @Override
    public int getTypeId() {
        return 12;
    }

    public static String defaultTypeName() {
        return "long";
    }

    @Override
    public String getTypeName() {
        return defaultTypeName();
    }

    @Override
    public boolean isValid(String str) {
        if (str == null)
            return false;
        long l;
        // Any parse failure, including the exception sneakyThrow raises, is caught as Throwable
        // and reported as invalid; for NON_NEGATIVE, "0" passes, "-1" fails the range check and
        // "abc" fails here.
        try {
            // Validation parses in this type's radix, the same one format uses.
            l = parseLongOrDefault(str, 0, radix);
        } catch (Throwable th) {
            return false;
        }
        if ((l < minValue) || (l > maxValue))
            return false;
        else
            return true;
    }

    @Override
    public Object coerce(Object value) {
        // A null value is rejected with an exception instead of being passed to parsing.
        if (value == null)
            throw sneakyThrow(new Exception("Null value cannot be converted to a long integer."));
        if (value instanceof Long)
            return value;
        // Non-Long input is parsed from its toString in this type's radix, so an Integer 5 becomes
        // Long 5 and the string "infinity" becomes Long.MAX_VALUE.
        long l = parseLongOrDefault(value.toString(), 0, radix);
        return new Long(l);
    }

    public static long parseLong(String str) {
        if (str == null)
            throw sneakyThrow(new Exception("Null value cannot be converted to a long integer."));
        return parseLongOrDefault(str, 0, 10);
    }

    /**
     * Trims first, so " 42 " parses as 42; dflt is returned only for a null string, and any other
     * text that does not parse throws rather than returning dflt.
     */
    public static long parseLongOrDefault(String str, long dflt, int radix) {
        if (str == null)
            return dflt;
        str = str.trim();
        if (str.equalsIgnoreCase("-infinity"))
            return Long.MIN_VALUE;
        if (str.equalsIgnoreCase("infinity"))
            return Long.MAX_VALUE;
        try {
            return Long.parseLong(str, radix);
        } catch (Throwable th) {
            throw sneakyThrow(new Exception("Cannot convert \"" + str + "\" to long integer"));
        }
    }

    @Override
    public String format(Object obj) {
        if (obj instanceof String)
            return (String)obj;
        long l = ((Number)obj).longValue();
        return formatLong(l, radix);
    }

    /**
     * Inverse of parseLongOrDefault for the two extremes; non-decimal digits are upper-cased, so
     * 255 in radix 16 formats as "FF".
     */
    public static String formatLong(long value, int radix) {
        if (value == Long.MIN_VALUE)
            return "-infinity";
        if (value == Long.MAX_VALUE)
            return "infinity";
        String str = Long.toString(value, radix);
        if (radix != 10)
            str = str.toUpperCase();
        return str;
    }

    @Override
    public Class getValueClass() {
        return Long.class;
    }

    @Override
    public String describe() {
        // With the default bounds this prints "[-infinity,infinity]", since formatLong maps both
        // extremes to words.
        String range = "[" + formatLong(minValue, radix) + "," + formatLong(maxValue, radix) + "]";
        return "Long (integer) number (base " + radix + ") in the range " + range;
    }

    @Override
    public void load(XmlElement config, LoadContext context) {
        // Without a restriction element, bounds come from the @min and @max attributes in radix
        // 10; with one, its minimum and maximum elements take priority and the attributes are only
        // fallbacks.
        XmlElement rConfig = config.element(restrictionPath(defaultTypeName()));

        if (rConfig == null) {
            radix = 10;
            minValue = config.longValue("@min", Long.MIN_VALUE, radix);
            maxValue = config.longValue("@max", Long.MAX_VALUE, radix);
        } else {
            // Radix is set before the bounds because the attribute fallbacks on the next two lines
            // are read with it.
            radix = rConfig.intValue("radix", 10);
            minValue = rConfig.longValue("minimum", config.longValue("@min", Long.MIN_VALUE, radix));
            maxValue = rConfig.longValue("maximum", config.longValue("@max", Long.MAX_VALUE, radix));
        }
    }

    @Override
    public DataType copy() {
        return new LongType();
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private long minValue;
    private long maxValue;
    private int radix;
}
