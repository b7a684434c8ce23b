/*
 * Which software updates to select, parsed case-insensitively from text, with PUBLISHED as the
 * usual fallback.
 */
package arc.mf.data.mover.config;

public enum SoftwareUpdateSelection {

    NONE, ALL, PUBLISHED;

    public static SoftwareUpdateSelection defaultSelection() {
        return PUBLISHED;
    }

    public static SoftwareUpdateSelection selection(String v) {
        return selection(v, defaultSelection());
    }

    /**
     * Null or unknown text returns the given fallback: "All" gives ALL, while "beta" gives the
     * fallback. version and toString both give the lowercase name.
     */
    public static SoftwareUpdateSelection selection(String v,
            SoftwareUpdateSelection defaultSelection) {
        if (v == null) {
            return defaultSelection;
        }
        for (SoftwareUpdateSelection selection : values()) {
            if (selection.name().equalsIgnoreCase(v)) {
                return selection;
            }
        }
        return defaultSelection;
    }

    public String version() {
        return this.name().toLowerCase();
    }

    @Override
    public String toString() {
        return this.name().toLowerCase();
    }

}
