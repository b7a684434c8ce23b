/*
 * Binds a URLStreamHandler to one jar entry, so any URL it opens yields a JarEntryConnection
 * reading that entry, whatever the URL's own path is.
 */
package app.upload;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class JarEntryStreamHandler extends URLStreamHandler {
    private JarFile jarFile;
    private ZipEntry zipEntry;

    public JarEntryStreamHandler(JarFile jarFile, ZipEntry zipEntry) {
        this.jarFile = jarFile;
        this.zipEntry = zipEntry;
    }

    @Override
    protected URLConnection openConnection(URL url) {
        return new JarEntryConnection(url, jarFile, zipEntry);
    }

}
