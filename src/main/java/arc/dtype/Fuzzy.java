package arc.dtype;

/**
 * A three-way (plus unknown) answer, such as whether a date includes a time of day.
 */
public enum Fuzzy {
    YES,
    NO,
    MAYBE,
    UNKNOWN;

    public static Fuzzy booleanValue(boolean value) {
        return value ? YES : NO;
    }

    public boolean yes() {
        return this == YES;
    }

    public boolean maybeOrUnknown() {
        return this == MAYBE || this == UNKNOWN;
    }
}
