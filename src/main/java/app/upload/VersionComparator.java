/*
 * Orders NamedPath entries by name with compareVersions, passing the arguments swapped so sorting
 * runs in the reverse of that method's order.
 */
package app.upload;

import java.util.Comparator;

class VersionComparator implements Comparator {
    public int compareEntries(NamedPath namedPath, NamedPath namedPath2) {
        return VersionUtil.compareVersions(namedPath2.getName(), namedPath.getName());
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return this.compareEntries((NamedPath) obj, (NamedPath) obj2);
    }
}
