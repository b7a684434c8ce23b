/*
 * Parses and holds dot-separated identifiers of non-negative decimal numbers such as 1.2.3 as an
 * array of longs. parse checks every segment and throws ExNotHierarchicalId on any failure, and
 * isValid turns that into a boolean. equals and hashCode compare the numeric parts, and toString
 * rebuilds the dotted text from them.
 */
package arc.dtype;

import java.util.Arrays;

/**
 * A hierarchical identifier of the form N.N.N (non-negative numbers, any depth).
 */
public class HierarchicalId {

    private final long[] parts;

    private HierarchicalId(long[] parts) {
        this.parts = parts;
    }

    public static boolean isValid(String text) {
        try {
            parse(text);
            return true;
        } catch (ExNotHierarchicalId e) {
            return false;
        }
    }

    public static HierarchicalId parse(String text) throws ExNotHierarchicalId {
        if (text == null || text.isEmpty()) {
            throw new ExNotHierarchicalId("Not a hierarchical identifier: " + text);
        }
        // The -1 limit keeps trailing empty segments, so "1.2." yields an empty last segment and
        // is rejected rather than read as 1.2.
        String[] ss = text.split("\\.", -1);
        long[] parts = new long[ss.length];
        for (int i = 0; i < ss.length; i++) {
            // Only ASCII digits pass, which rejects signs such as "+5" or "-1" that Long.parseLong
            // would otherwise accept.
            if (ss[i].isEmpty() || !ss[i].chars().allMatch(c -> c >= '0' && c <= '9')) {
                throw new ExNotHierarchicalId("Not a hierarchical identifier: " + text);
            }
            try {
                // A digit string can still exceed a long (20 or more digits), which parseLong
                // reports as NumberFormatException.
                parts[i] = Long.parseLong(ss[i]);
            } catch (NumberFormatException e) {
                throw new ExNotHierarchicalId("Not a hierarchical identifier: " + text);
            }
        }
        return new HierarchicalId(parts);
    }

    @Override
    public boolean equals(Object o) {
        // Compares numbers, not text, so "01.2" and "1.2" give equal ids and both print as "1.2".
        return (o instanceof HierarchicalId) && Arrays.equals(parts, ((HierarchicalId) o).parts);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(parts);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /**
     * Thrown when text is not a hierarchical identifier of the form N.N.N.
     */
    public static class ExNotHierarchicalId
        extends Exception
    {
        public ExNotHierarchicalId
        (
            String message
        )
        {
            super(message);
        }
    }
}
