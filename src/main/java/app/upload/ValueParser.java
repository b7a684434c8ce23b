/*
 * Turns the bound text of a range string into a comparable value.
 */
package app.upload;

public interface ValueParser {
    public Comparable parseValue(String str);
}
