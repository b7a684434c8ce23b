package app.upload;

import java.io.File;

/**
 * A directory given as an input: it has a name and no bytes of its own.
 */
public class DirectoryInputSource extends InputSource {

    private final File dir;

    public DirectoryInputSource(File dir) {
        this.dir = dir;
    }

    public String getName() {
        return dir.getName();
    }

    @Override
    public int read() {
        return -1;
    }

    @Override
    public long length() {
        return 0;
    }
}
