/*
 * Pairs a name with a filesystem path; getFile converts the path to a File on each call.
 */
package app.upload;

import java.io.File;
import java.nio.file.Path;

public class NamedPath {
    private String name;
    private Path path;

    public NamedPath(final String name, final Path path) {
        super();
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public Path getPath() {
        return path;
    }

    public File getFile() {
        return path.toFile();
    }
}
