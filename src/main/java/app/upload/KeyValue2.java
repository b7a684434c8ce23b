/*
 * Holds a mutable pair of strings whose value can grow by appending, and orders pairs by their
 * keys.
 */
package app.upload;

/**
 * A <code>KeyValue2</code> object holds a single key/value pair of strings.
 * Instances are ordered by key, with a null key first.
 */
public class KeyValue2 implements Comparable {
    private String key;
    private String value;

    public KeyValue2() {
        this.key = null;
        this.value = null;
    }

    public KeyValue2(String key,
                     String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public int compareTo(Object t) {
        KeyValue2 that;

        // Anything other than a KeyValue2 throws ClassCastException, and values never take part,
        // so two pairs with equal keys compare as 0.
        that = (KeyValue2) t;

        if (key == null) {
            if (that.key == null)
                return 0;

            return -1;
        }

        if (that.key == null)
            return 1;

        return key.compareTo(that.key);
    }

    @Override
    public String toString() {
        // A null key or value prints as the word null, for example "null=x".
        return getKey() + "=" + getValue();
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void appendValue(String string) {
        // Appending to a null value starts it with the given string instead of producing "null"
        // followed by that string.
        if (value == null) {
            value = string;
        } else {
            value += string;
        }
    }

}
