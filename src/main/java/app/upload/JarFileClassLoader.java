/*
 * Class loader tied to one jar file; it passes the optional load path to
 * AbstractJarFileClassLoader and answers getFile and getPath, normalised by FileUtils, from the
 * stored jar.
 */
package app.upload;

import arc.mf.data.mover.gui.util.AbstractJarFileClassLoader;

import java.io.File;
import java.util.List;

public class JarFileClassLoader extends AbstractJarFileClassLoader {
    private File file;

    public JarFileClassLoader(File jarFile, List jarLoadPath) {
        super(jarLoadPath);
        this.file = jarFile;
    }

    public JarFileClassLoader(File jarFile) {
        this(jarFile, null);
    }

    @Override
    public String getPath() {
        return FileUtils.normalizePath(file);
    }

    @Override
    public File getFile() {
        return file;
    }
}
