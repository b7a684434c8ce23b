/*
 * Represents an optionally named interval whose ends are inclusive, exclusive or unconstrained,
 * and parses and prints its "range:" text form. parse reads range:name, range:(min,max] or
 * range:name:[min,max], handing the bound text to a ValueParser, and toString writes a similar
 * form back. sameRange treats this range as a pattern: its name may carry leading or trailing *
 * wildcards, and an unconstrained end accepts whatever the other range has there. compareRanges
 * orders two ranges by comparing their bounds after TypeCast converts them to a common type.
 */
package app.upload;

import arc.utils.TypeCast;

public class Range implements Comparable {
    public Range(String name, Comparable min, boolean minInc, Comparable max, boolean maxInc) {
        // Only the private constructor can set ANY, so ranges built through this public
        // constructor always have explicit inclusive or exclusive ends.
        this(name, min, minInc ? LEFT_INC : LEFT_EXC, max, maxInc ? RIGHT_INC : RIGHT_EXC);
    }

    private Range(String name, Comparable min, int minMode, Comparable max, int maxMode) {
        this.name = name;
        this.min = min;
        this.minMode = minMode;
        this.max = max;
        this.maxMode = maxMode;
    }

    public Comparable getMin() {
        return min;
    }

    public boolean isMinInclusive() {
        return minMode == LEFT_INC;
    }

    public Comparable getMax() {
        return max;
    }

    public boolean isMaxInclusive() {
        return maxMode == RIGHT_INC;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Range)
            return sameRange((Range)obj);

        return false;
    }

    /**
     * Wildcards apply only to this range's name: "*" or "**" matches any non-null name, "*x*"
     * requires x as a substring, "*x" a suffix and "x*" a prefix, so "temp*" matches
     * "temperature"; a name with no star matches only through the equality check.
     */
    public boolean matchesName(String str) {
        if (ObjectUtil.equal(name, str))
            return true;
        if (name == null)
            return false;
        if (str == null)
            return false;
        if (name.equals("*"))
            return true;

        if (name.startsWith("*")) {
            if (name.endsWith("*")) {
                if (name.length() == 2)
                    return true;
                return str.contains(name.substring(1, name.length() - 1));
            } else {
                return str.endsWith(name.substring(1));
            }
        } else if (name.endsWith("*")) {
            return str.startsWith(name.substring(0, name.length() - 1));
        }
        return false;
    }

    /**
     * Not symmetric: the wildcards and ANY ends of this range apply but those of that range do
     * not. A range parsed from "range:temp*" has both ends ANY, so it matches any range whose name
     * starts with temp, whatever its bounds.
     */
    public boolean sameRange(Range that) {
        if (!matchesName(that.name))
            return false;

        if (this.minMode != ANY) {
            if (this.minMode != that.minMode)
                return false;
            if (!ObjectUtil.equal(this.min, that.min))
                return false;
        }

        if (this.maxMode != ANY) {
            if (this.maxMode != that.maxMode)
                return false;
            if (!ObjectUtil.equal(this.max, that.max))
                return false;
        }

        return true;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("range:");
        if (name != null) {
            buf.append(name);
            if (min != null || max != null)
                buf.append(":");
        }
        if (min != null || max != null) {
            if (minMode == LEFT_INC)
                buf.append('[');
            else
                buf.append('(');
            if (min != null)
                buf.append(min.toString());
        }
        if (max != null) {
            buf.append(",");
            buf.append(max.toString());
            if (maxMode == RIGHT_INC)
                buf.append(']');
            else
                buf.append(')');
        }
        return buf.toString();
    }

    public static boolean isRangeString(String str) {
        if (str.startsWith(RANGE_SPEC))
            return true;
        return false;
    }

    /**
     * Returns null for text not starting with range:, and an unnamed range with null exclusive
     * ends for exactly "range:". Bracket characters decide inclusion: "range:x:[1,5)" gives name
     * x, min 1 inclusive and max 5 exclusive.
     */
    public static Range parse(String str, ValueParser parser) {
        if (!isRangeString(str))
            return null;
        if (str.length() == RANGE_SPEC.length())
            return new Range(null, null, false, null, false);

        String name = null;

        int pos;

        // Without a colon after the prefix the range has no name, so "range:[1,5]" is unnamed,
        // while text with no bracket at all, such as "range:abc", is all name with both ends ANY.
        int start = str.indexOf(':', RANGE_SPEC.length());
        if (start == -1) {
            start = str.indexOf('[', RANGE_SPEC.length());
            if (start == -1) {
                start = str.indexOf('(', RANGE_SPEC.length());
                if (start == -1) {
                    name = str.substring(RANGE_SPEC.length());
                    return new Range(name, null, ANY, null, ANY);
                }
            }
        } else {
            name = str.substring(RANGE_SPEC.length(), start);
            pos = start + 1;
            start = str.indexOf('[', pos);
            if (start == -1) {
                start = str.indexOf('(', pos);
                if (start == -1) {
                    throw sneakyThrow(new Exception("Range syntax error. Expected one of 'range:<name>', 'range:(min,max]' or 'range:<name>:(min,max]'. Found: " + str));
                }
            }
        }
        pos = start + 1;

        char startChar = str.charAt(start);
        boolean minInc = false;
        if (startChar == '[')
            minInc = true;

        int comma = str.indexOf(',', pos);
        // With no comma, everything after the opening bracket is handed to the parser as the min
        // text and the max end is ANY.
        if (comma == -1) {
            String minStr = str.substring(pos);
            return new Range(name, parser.parseValue(minStr), minInc ? LEFT_INC : LEFT_EXC, null, ANY);
        }

        String minStr = str.substring(pos, comma);
        pos = comma + 1;

        // ')' is looked for first and ']' only when no ')' follows the comma.
        int end = str.indexOf(')', pos);
        if (end == -1)
            end = str.indexOf(']', pos);
        if (end == -1)
            throw sneakyThrow(new Exception("Range syntax error. Expected one of 'range:<name>', 'range:(min,max]' or 'range:<name>:(min,max]'. Found: " + str));

        String maxStr = str.substring(pos, end);
        char endChar = str.charAt(end);
        boolean maxInc = false;
        if (endChar == ']')
            maxInc = true;

        return new Range(name, parser.parseValue(minStr), minInc, parser.parseValue(maxStr), maxInc);
    }

    /**
     * obj is first converted by TypeCast.cast with c as the target, then compared through
     * c.compareTo, so the sign follows compareTo's convention.
     */
    public static int compareValues(Comparable c, Object obj) {
        Comparable cobj = (Comparable)TypeCast.cast(obj, c);
        return c.compareTo(cobj);
    }

    /**
     * Returns 0 when sameRange holds; otherwise it checks this range's bounds against the other's
     * and returns -1 or 1 at the first deciding comparison, where a tie on an exclusive end also
     * decides. For [1,5] against [3,8] it returns -1 at once because 1 < 3. When both a lower and
     * an upper check pass without deciding, the result is Integer.MIN_VALUE.
     */
    public int compareRanges(Range that) {
        if (this.sameRange(that))
            return 0;

        boolean thisBound = false;
        boolean thatBound = false;

        if (this.min != null) {
            if (that.min != null) {
                int mm = compareValues(this.min, that.min);
                if (mm == 0) {
                    if (this.minMode == LEFT_EXC)
                        return -1;
                } else if (mm < 0) {
                    return -1;
                }
                thisBound = true;
            }
            if (that.max != null) {
                int mx = compareValues(this.min, that.max);
                if (mx == 0) {
                    if (this.minMode == LEFT_EXC)
                        return -1;
                } else if (mx > 0) {
                    return 1;
                }
            }
        }

        if (this.max != null) {
            if (that.min != null) {
                int mx = compareValues(that.min, this.max);
                if (mx == 0) {
                    if (this.maxMode == RIGHT_EXC)
                        return 1;
                } else if (mx > 0) {
                    return -1;
                }
                thatBound = true;
            }
            if (that.max != null) {
                int xx = compareValues(that.max, this.max);
                if (xx == 0) {
                    if (this.maxMode == RIGHT_EXC)
                        return 1;
                } else if (xx < 0) {
                    return -1;
                }
            }
        }
        if (thisBound && thatBound)
            return Integer.MIN_VALUE;
        else if (thisBound)
            return -1;
        else
            return -1;
    }

    public int compareToValue(Comparable c) {
        return -1;
    }

    /**
     * Other Comparable values go to compareToValue; objects that are not Comparable yield
     * Integer.MIN_VALUE.
     */
    @Override
    public int compareTo(Object obj) {
        if (obj instanceof Range) {
            return compareRanges((Range)obj);
        } else if (obj instanceof Comparable) {
            return compareToValue((Comparable)obj);
        }
        return Integer.MIN_VALUE;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private String name;
    private Comparable min;
    private int minMode;
    private Comparable max;
    private int maxMode;

    /**
     * The left and right codes share the values 1 and 2, so minMode must only be compared with
     * left codes and maxMode with right codes.
     */
    private static final int LEFT_INC = 1;
    private static final int LEFT_EXC = 2;
    private static final int RIGHT_INC = 1;
    private static final int RIGHT_EXC = 2;
    // Bound left unspecified; sameRange accepts any bound of the other range.
    private static final int ANY = 3;
    private static final String RANGE_SPEC = "range:";
}
