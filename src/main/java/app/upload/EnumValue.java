/*
 * Holds one enumeration symbol: its string value, a description and an optional numeric range.
 * Equality compares all three fields in turn through ObjectUtil.equal. toRange turns the stored
 * range into a Range carrying a given name, and rangeAccepts asks whether the stored range matches
 * a candidate.
 */
package app.upload;

public class EnumValue {
    public EnumValue(String value, String description, NumericRange range) {
        this.value = value;
        this.description = description;
        this.range = range;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof EnumValue)
            return sameAs((EnumValue)obj);
        return false;
    }

    /**
     * Stops at the first field that differs; equals reaches this only for EnumValue arguments and
     * returns false for anything else.
     */
    public boolean sameAs(EnumValue that) {
        if (!ObjectUtil.equal(this.value, that.value))
            return false;
        if (!ObjectUtil.equal(this.description, that.description))
            return false;
        if (!ObjectUtil.equal(this.range, that.range))
            return false;
        return true;
    }

    public String getValue() {
        return value;
    }

    public Range toRange(String name) {
        if (range == null)
            return null;
        else
            return new Range(name,
                             range.getMin(), range.isMinInclusive(),
                             range.getMax(), range.isMaxInclusive());
    }

    /**
     * The stored range comes from NumericRange, which always sets inclusive or exclusive ends, so
     * sameRange here needs matching modes and bound values at both ends.
     */
    public boolean rangeAccepts(Range that) {
        if (this.range == null)
            return false;

        if (this.range.sameRange(that))
            return true;

        return false;
    }

    private String value;
    private String description;
    private NumericRange range;
}
