/*
 * Serves one entry of an open jar file as a URLConnection, so connect has nothing to do and each
 * getInputStream call asks the jar for a new stream on that entry.
 */
package app.upload;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class JarEntryConnection extends URLConnection {
    private JarFile jarFile;
    private ZipEntry zipEntry;
    private InputStream inputStream;

    public JarEntryConnection(URL u, JarFile jarFile, ZipEntry entry) {
        super(u);
        this.jarFile = jarFile;
        this.zipEntry = entry;
        this.inputStream = null;
    }

    @Override
    public int getContentLength() {
        // ZipEntry.getSize returns -1 when the entry size is unknown, and that value is passed on.
        return (int) zipEntry.getSize();
    }

    @Override
    public void connect() {

    }

    @Override
    public InputStream getInputStream() throws IOException {
        return jarFile.getInputStream(zipEntry);
    }
}
