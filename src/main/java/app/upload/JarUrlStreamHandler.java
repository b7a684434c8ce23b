/*
 * Ties one jar entry to a URL handler, so any URL built with this handler opens a JarUrlConnection
 * on that same entry, whatever the URL's own text says.
 */
package app.upload;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class JarUrlStreamHandler extends URLStreamHandler {
  
  private JarFile jar;
  private ZipEntry entry;
  
  public JarUrlStreamHandler(JarFile jar, ZipEntry entry){
    this.jar = jar;
    this.entry = entry;
  }
  
  @Override
  protected URLConnection openConnection(URL u) {
    return new JarUrlConnection(u, jar, entry);
  }

}
