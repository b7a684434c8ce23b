/*
 * Defines a double-precision number data type with inclusive min/max bounds and an optional set of
 * symbolic values. load fills the bounds and symbols from XML config. isValid and coerce try the
 * symbols first, then numeric text through parseDouble, which also accepts the words infinity and
 * -infinity. format and formatDouble turn values back into text, using the same words for the
 * infinities. Checked exceptions from parsing are rethrown unchecked through sneakyThrow, so
 * coerce and parseDouble declare none.
 */
package app.upload;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.List;

public class DoubleType extends DataType {
    // Predefined type -- double-precision floating point with no upper or lower bounds.
    public static final DoubleType UNBOUNDED = new DoubleType();

    // Predefined type -- non-negative double-precision floating point.
    public static final DoubleType NON_NEGATIVE = new DoubleType(0.0, Double.POSITIVE_INFINITY);

    // Bounds of the double instance.
    private double minValue, maxValue;

    // Optionally-defined enumerated symbols.
    private Enumeration symbols = null;

    public DoubleType() {
        minValue = Double.NEGATIVE_INFINITY;
        maxValue = Double.POSITIVE_INFINITY;
    }

    public DoubleType(double min, double max) {
        minValue = min;
        maxValue = max;
    }

    @Override
    public boolean sameAs(DataType t) {
        if (!super.sameAs(t)) {
            return false;
        }

        DoubleType dt = (DoubleType) t;

        // Bounds are compared with !=, so they must match exactly; two infinite bounds of the same
        // sign compare equal.
        if (minValue != dt.minValue) {
            return false;
        }

        if (maxValue != dt.maxValue) {
            return false;
        }

        if (!Enumeration.sameEnumeration(symbols, dt.symbols)) {
            return false;
        }

        return true;
    }

    @Override
    public int getTypeId() {
        return 8;
    }

    @Override
    public String getTypeName() {
        return typeName();
    }

    public static String typeName() {
        return "double";
    }

    @Override
    public boolean isValid(String value) {
        if (value == null) {
            return false;
        }

        // A symbol match makes the value valid even if it is not numeric or lies outside the
        // bounds.
        if (symbols != null) {
            if (symbols.containsValue(value)) {
                return true;
            }
        }

        double d;
        try {
            d = parseDouble(value);
        } catch (Throwable t) {
            return false;
        }

        // Both bounds are inclusive: with NON_NEGATIVE, "0" is valid and "-0.5" is not, and
        // "infinity" passes because it is not greater than the positive-infinity maximum.
        return d < minValue || d > maxValue ? false : true;
    }

    @Override
    public Object coerce(Object value) {
        try {
            if (value instanceof Double) {
                return value;
            }

            // Symbol lookup comes before range and number parsing, so a symbol whose text also
            // looks numeric resolves to its symbolic value.
            if (symbols != null) {
                Object symRes = symbols.lookup(value.toString());
                if (symRes != null) {
                    return symRes;
                }
            }

            String valueStr = value.toString();
            // Range strings become a Range whose endpoints are converted by a DoubleConverter
            // bound to this type.
            if (Range.isRangeString(valueStr)) {
                return Range.parse(valueStr, new DoubleConverter(this));
            }

            try {
                return new Double(parseDouble(valueStr));

            } catch (Throwable t) {
                // When symbols exist, the failure message lists them so the caller sees every
                // accepted word; otherwise the original parse failure propagates.
                if (symbols != null) {
                    List symList = symbols.getValues();
                    throw new Exception("Cannot convert \"" + value
                            + "\" to double precision floating point number, or any of the following symbolic values: "
                            + StringUtil.join(symList));
                }

                throw t;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public String describe() {
        String desc = "A double-precision 64-bit IEEE 754 floating point number in the range [" +
                minValue + "," + maxValue + "]";

        return desc;
    }

    @Override
    public void load(XmlElement dtypeElem, LoadContext env)
        throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ParseException {

        // With no restriction child, a missing @min or @max leaves that bound infinite; inside a
        // restriction, minimum and maximum fall back to those attributes.
        XmlElement re2 = dtypeElem.child(restrictionPath(typeName()));
        if (re2 == null) {
            minValue = dtypeElem.doubleAttr("@min", Double.NEGATIVE_INFINITY);
            maxValue = dtypeElem.doubleAttr("@max", Double.POSITIVE_INFINITY);
        } else {
            minValue = re2.doubleAttr("minimum", dtypeElem.doubleAttr("@min", Double.NEGATIVE_INFINITY));
            maxValue = re2.doubleAttr("maximum", dtypeElem.doubleAttr("@max", Double.POSITIVE_INFINITY));
        }

        symbols = Enumeration.fromConfig(re2, UNBOUNDED);
    }

    @Override
    public String format(Object value) {
        String s = null;
        if (value instanceof String) {
            return (String) value;
        }

        // A Range is shown by its matching symbol when there is one, otherwise by its own
        // toString; any other non-String value must be a Double or the cast fails.
        if (value instanceof Range) {
            if (symbols == null) {
                s = value.toString();
            } else {
                s = symbols.findValue((Range) value);
                if (s == null) {
                    return value.toString();
                }
            }
        } else {
            return formatDouble(((Double) value).doubleValue());
        }
        return s;
    }

    public static String formatDouble(double value) {
        if (value == Double.NEGATIVE_INFINITY) {
            return "-infinity";
        } else if (value == Double.POSITIVE_INFINITY) {
            return "infinity";
        } else {
            // The pattern has no grouping and drops trailing zeros, so 3.0 formats as "3" and 2.50
            // as "2.5".
            return DECIMAL_FORMAT.format(value);
        }
    }

    @Override
    public DataType copy() {
        // The copy starts unbounded with no symbols; DataTypeFactory.create calls load on it
        // afterwards to apply configuration.
        return new DoubleType();
    }

    public static double parseDouble(String text) {

        try {
            if (text == null) {
                throw new Exception("Null value cannot be converted to a floating point number.");
            }

            // Input is trimmed and the infinity words are matched ignoring case, so " Infinity "
            // yields positive infinity.
            text = text.trim();
            if (text.equalsIgnoreCase("-infinity")) {
                return Double.NEGATIVE_INFINITY;
            }

            if (text.equalsIgnoreCase("infinity")) {
                return Double.POSITIVE_INFINITY;
            }

            try {
                return Double.parseDouble(text);
            } catch (Throwable t) {
                // A parse failure becomes a message naming the trimmed text, for example Cannot
                // convert "abc" to double precision floating point number.
                throw new Exception("Cannot convert \"" + text + "\" to double precision floating point number");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns the primitive double class.
     */
    @Override
    public Class getValueClass() {
        return double.class;
    }

    // Rethrows any exception, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original Throwable is thrown as is; the
        // return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    private static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.##################################################################");
}
