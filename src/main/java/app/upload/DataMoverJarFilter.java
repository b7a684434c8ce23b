/*
 * Directory filter that accepts only entries whose file name starts with data_mover_ and ends with
 * .jar, so update scans see downloaded update jars alone.
 */
package app.upload;

import java.nio.file.DirectoryStream;
import java.nio.file.Path;

class DataMoverJarFilter implements DirectoryStream.Filter {
    public boolean matches(Path path) {
        String str = path.getFileName().toString();
        if (!str.startsWith("data_mover_")) {
            return false;
        }
        if (!str.endsWith(".jar")) {
            return false;
        }
        return true;
    }

    @Override
    public boolean accept(Object obj) {
        return matches((Path)obj);
    }
}
