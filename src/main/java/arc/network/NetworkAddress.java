/*
 * Holds a versioned address and its scope as hierarchical ids and compares them field by field.
 * equals delegates to matches, and hashCode hashes the same three fields, so the two stay
 * consistent.
 */
package arc.network;

import arc.dtype.HierarchicalId;
import app.upload.ObjectUtil;

public class NetworkAddress {

    /**
     * Version designator.
     */
    private Version version;

    /**
     * The address.
     */
    private HierarchicalId address;

    /**
     * Scope of the address.
     */
    private HierarchicalId scope;

    /**
     * Tests for equality.
     */
    @Override
    public boolean equals(Object another) {

        if (another instanceof NetworkAddress) {
            return matches((NetworkAddress) another);
        }
        return false;
    }

    /**
     * Hash code consistent with equals.
     */
    @Override
    public int hashCode() {
        return java.util.Objects.hash(version, address, scope);
    }

    public boolean matches(NetworkAddress another) {

        // version is dereferenced directly, so this object's version must be non-null; address and
        // scope go through ObjectUtil.equal instead.
        if (!version.equals(another.version)) {
            return false;
        }
        if (!ObjectUtil.equal(address, another.address)) {
            return false;
        }
        if (!ObjectUtil.equal(scope, another.scope)) {
            return false;
        }
        return true;
    }

    /**
     * Generates a string representation of the address.
     */
    @Override
    public String toString() {

        // IP_V4 prints the address followed by the scope in parentheses. Any other version drops
        // the scope and turns every dot into a colon, so a.b.c prints as a:b:c.
        if (version.equals(Version.IP_V4)) {
            return String.format("%s (%s)", address, scope);
        }
        return String.format("%s", address).replace('.', ':');
    }    
}
