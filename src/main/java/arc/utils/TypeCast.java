package arc.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * Converts a value to the class of another value, so the two can be compared.
 */
public class TypeCast {

    /**
     * Numbers and numeric text become like's number class, anything becomes a String when like is
     * one, and a number becomes a Date when like is one. Other values are returned unchanged.
     */
    public static Object cast(Object value, Comparable like) {
        if (value == null || like == null || like.getClass().isInstance(value)) {
            return value;
        }
        if (like instanceof String) {
            return value.toString();
        }
        if (like instanceof Date && value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        if (like instanceof Double || like instanceof Float) {
            double d;
            try {
                d = (value instanceof Number) ? ((Number) value).doubleValue()
                        : Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException e) {
                return value;
            }
            return (like instanceof Double) ? (Object) d : (Object) (float) d;
        }
        if (like instanceof Number) {
            BigDecimal n;
            try {
                n = new BigDecimal(value.toString().trim());
            } catch (NumberFormatException e) {
                return value;
            }
            if (like instanceof Long) {
                return n.longValue();
            }
            if (like instanceof Integer) {
                return n.intValue();
            }
            if (like instanceof Short) {
                return n.shortValue();
            }
            if (like instanceof Byte) {
                return n.byteValue();
            }
            if (like instanceof BigInteger) {
                return n.toBigInteger();
            }
            if (like instanceof BigDecimal) {
                return n;
            }
        }
        return value;
    }
}
