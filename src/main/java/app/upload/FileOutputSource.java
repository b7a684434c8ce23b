package app.upload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * The destination file of a file copy (see arc.streams.StreamCopy.copyFile).
 */
public class FileOutputSource extends FileOutputStream {

    public FileOutputSource(File file, ProgressTracker2 tracker) throws FileNotFoundException {
        super(file);
    }
}
