/*
 * Names the two connection transports and maps a name to one, ignoring case. Each transport also
 * reports whether it encrypts and its default port. toString gives the lowercase name, so "https"
 * parses back to HTTPS.
 */
package arc.mf.data.mover.server;

public enum Transport {
    HTTP,
    HTTPS;

    public static Transport transport(String name) {

        for (Transport t : Transport.values()) {
            if (t.name().equalsIgnoreCase(name)) {
                return t;
            }
        }
        // Returns null instead of throwing when no name matches, including for a null name.
        return null;
    }

    public boolean encrypt() {
        switch (this) {
        case HTTPS:
            return true;
        default:
            return false;
        }
    }

    public Integer defaultPort() {
        switch (this) {
        case HTTPS:
            return 443;
        case HTTP:
            return 80;
        default:
            return null;
        }
    }

    @Override
    public String toString() {
        return name().toLowerCase();
    }

}
