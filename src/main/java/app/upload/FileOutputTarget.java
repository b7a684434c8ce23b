/*
 * Writes a copied stream to a single file, replacing any existing content. It can first check that
 * the path is not a directory and that its parent exists. It reports a fixed thread count of 1,
 * and setThreads only records the requested number.
 */
package app.upload;

import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

public class FileOutputTarget implements OutputTarget {

    public FileOutputTarget(File f) {
        this(f, true);
    }

    /**
     * Passing false skips the path checks, and any problem then surfaces when copyTo opens the
     * file.
     */
    public FileOutputTarget(File f, boolean doValidate) {
        if (doValidate) {
            validateOutputFile(f);
        }
        file = f;
        stream = null;
        threads = 1;
    }

    /**
     * Validate the output parameter
     */
    @SneakyThrows
    public static void validateOutputFile(File f) {
        // With @SneakyThrows this checked Exception leaves the method without a throws clause, so
        // callers receive it undeclared.
        if (f.isDirectory()) {
            throw new Exception(
                    "Expected output file, but given a directory: "
                            + f.getAbsolutePath());
        }
        File d = f.getParentFile();
        // A null parent, as for a bare file name, passes, because such a name resolves against the
        // working directory.
        if ((d != null) && !d.exists()) {
            throw new Exception(
                    "The parent directory not accessible for the file: "
                            + f.getAbsolutePath());
        }
    }

    @Override
    public void copyTo(InputSource source, String mimeType) throws IOException {
        // Opening the stream truncates an existing file, and the finally closes it even when the
        // copy throws.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            StreamCopy.copy(source, fos);
        } finally {
            fos.close();
        }
    }

    @Override
    public int getMaxThreads() {
        return 1;
    }

    @Override
    public int getThreadCount() {
        return threads;
    }

    @Override
    public void setThreads(int n) {
        requestedThreads = n;
    }

    private File file;
    private FileInputStream stream;
    private int threads;
    private int requestedThreads;
}
