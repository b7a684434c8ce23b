package app.upload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * A file output stream whose data can be forced to storage through its channel.
 */
public class ForceableFileOutputStream extends FileOutputStream {

    public ForceableFileOutputStream(File file) throws FileNotFoundException {
        super(file);
    }
}
