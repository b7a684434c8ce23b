/*
 * Exposes shared Marker constants for configuration parsing: an EmptyCallback and a NoOpListener
 * instance, plus IntRange markers spanning all int values, zero to Integer.MAX_VALUE, and one to
 * Integer.MAX_VALUE.
 */
package arc.config;

import app.upload.EmptyCallback;
import app.upload.IntRange;
import app.upload.Marker;
import app.upload.NoOpListener;

public class SimpleConfigParser {
    public static final Marker stringParser = new EmptyCallback();
    public static final Marker booleanParser = new NoOpListener();
    public static final Marker anyIntParser =
            new IntRange(Integer.MIN_VALUE, Integer.MAX_VALUE);
    public static final Marker nonNegativeIntParser =
            new IntRange(0, Integer.MAX_VALUE);
    public static final Marker positiveIntParser =
            new IntRange(1, Integer.MAX_VALUE);
}
