package arc.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A second lock on one settings directory is refused, in this process and in another, until the first is released. */
class LockFileTest {

	@TempDir
	Path tmp;

	@Test
	void secondLockOnOneDirectoryIsRefused() throws Exception {
		File file = tmp.resolve("lock").toFile();
		LockFile first = new LockFile(file);
		assertTrue(first.tryLock());
		assertFalse(new LockFile(file).tryLock());
		assertEquals(1, lockInAnotherProcess(file));
		first.release();
		// the file stays behind and does not count as a lock
		assertTrue(file.exists());
		assertEquals(0, lockInAnotherProcess(file));
	}

	private static int lockInAnotherProcess(File file) throws Exception {
		String cp = Paths.get(LockFile.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				+ File.pathSeparator
				+ Paths.get(LockFileTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		Process p = new ProcessBuilder(java, "-cp", cp, LockFileTest.class.getName(), file.getPath()).inheritIO().start();
		return p.waitFor();
	}

	/** The other process: exits 0 when it gets the lock, 1 when it is refused. */
	public static void main(String[] args) throws Exception {
		System.exit(new LockFile(new File(args[0])).tryLock() ? 0 : 1);
	}
}
