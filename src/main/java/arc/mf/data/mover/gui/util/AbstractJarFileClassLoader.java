package arc.mf.data.mover.gui.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * A class loader that takes classes and resources from a jar (getFile) and the extra jars of its load
 * path before its parent, so an installed update jar runs its own classes; the JDK and JavaFX come
 * from the parent.
 */
public abstract class AbstractJarFileClassLoader extends ClassLoader {

	private final List jarLoadPath;
	private List<JarFile> jars;

	/**
	 * jarLoadPath holds further jars (File or path) searched after getFile(); it may be null.
	 */
	public AbstractJarFileClassLoader(List jarLoadPath) {
		super(AbstractJarFileClassLoader.class.getClassLoader());
		this.jarLoadPath = jarLoadPath;
	}

	public abstract String getPath();

	public abstract File getFile();

	private synchronized List<JarFile> jars() throws IOException {
		if (jars == null) {
			List<JarFile> l = new ArrayList<JarFile>();
			try {
				l.add(new JarFile(getFile()));
				if (jarLoadPath != null) {
					for (Object o : jarLoadPath) {
						l.add(new JarFile(o.toString()));
					}
				}
			} catch (IOException e) {
				for (JarFile j : l) {
					try {
						j.close();
					} catch (IOException x) {
						// already failing: keep the original error
					}
				}
				throw e;
			}
			jars = l;
		}
		return jars;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c == null && !name.startsWith("java.") && !name.startsWith("javax.") && !name.startsWith("javafx.")) {
				try {
					c = findClass(name);
				} catch (ClassNotFoundException e) {
					// not in the jars: the parent has it
				}
			}
			if (c == null) {
				c = getParent().loadClass(name);
			}
			if (resolve) {
				resolveClass(c);
			}
			return c;
		}
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		String entryName = name.replace('.', '/') + ".class";
		try {
			for (JarFile jar : jars()) {
				ZipEntry e = jar.getEntry(entryName);
				if (e != null) {
					try (InputStream in = jar.getInputStream(e)) {
						byte[] b = in.readAllBytes();
						return defineClass(name, b, 0, b.length);
					}
				}
			}
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
		throw new ClassNotFoundException(name);
	}

	@Override
	public URL getResource(String name) {
		URL url = findResource(name);
		return url != null ? url : super.getResource(name);
	}

	@Override
	protected URL findResource(String name) {
		try {
			for (JarFile jar : jars()) {
				if (jar.getEntry(name) != null) {
					return new URL("jar:" + new File(jar.getName()).toURI() + "!/" + name);
				}
			}
		} catch (IOException e) {
			// an unreadable jar has no such resource
		}
		return null;
	}
}
