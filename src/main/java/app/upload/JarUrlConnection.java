/*
 * A URLConnection that serves a single entry of an already open JarFile, reading the entry's bytes
 * straight from that jar.
 */
package app.upload;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class JarUrlConnection extends URLConnection {
  
  private JarFile jar;
  private ZipEntry entry;
  private InputStream stream;
  
  public JarUrlConnection(URL u, JarFile jar, ZipEntry entry) {
    super(u);
    this.jar = jar;
    this.entry = entry;
    this.stream = null;
  }
  
  @Override
  public int getContentLength() {
    // ZipEntry.getSize returns -1 when the size is unknown, and that -1 passes through the cast
    // unchanged.
    return (int)entry.getSize();
  }
  /**
   * There is nothing to open because the jar is already open, so this does no work.
   */
  @Override
  public void connect() {
    
  }
  
  @Override
  public InputStream getInputStream() throws IOException {
    return jar.getInputStream(entry);
  }
}
