/*
 * Equality helpers: objects are compared with Objects.deepEquals, longs by plain comparison.
 */
package app.upload;

import java.util.Objects;

/**
 * Null-safe equality helpers; arrays compare by content.
 */
public class ObjectUtil {

    /**
     * Two nulls are equal, and arrays, nested ones included, compare element by element.
     */
    public static boolean equal(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }

    public static boolean equal(long a, long b) {
        return a == b;
    }

    public static boolean sameValue(long a, long b) {
        return a == b;
    }

    public static boolean matches(long a, long b) {
        return a == b;
    }
}
