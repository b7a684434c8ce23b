/*
 * Checks that RollingFileOutputStream, given two files and a 10-byte limit, switches files and
 * truncates the one it switches to.
 */
package app.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The log switches to its other file, truncating it, each time the size limit is reached. */
class RollingFileOutputStreamTest {

	@TempDir
	Path tmp;

	@Test
	void logRollsOverToTheOtherFile() throws Exception {
		File one = tmp.resolve("data-mover.1.log").toFile();
		File two = tmp.resolve("data-mover.2.log").toFile();
		RollingFileOutputStream out = new RollingFileOutputStream(one, two, 10);
		// The 12 bytes land whole in file one even though they exceed the limit; the switch
		// happens only at the next write.
		out.write("0123456789AB".getBytes());
		out.flush();
		out.write("next".getBytes());
		out.flush();
		assertEquals("0123456789AB", Files.readString(one.toPath()));
		out.write("0123456789".getBytes());
		out.flush();
		// File two now holds 14 bytes, so "z" switches back to file one and truncates its earlier
		// 12 bytes.
		out.write("z".getBytes());
		out.close();
		assertEquals("z", Files.readString(one.toPath()));
		assertEquals("next0123456789", Files.readString(two.toPath()));
	}
}
