/*
 * Checks that StreamMonitor's CRC-32 can be carried across two reads of one file. The first pass
 * monitors only the first 123,457 bytes of a 300,000-byte file, and its state is saved as an int.
 * A second monitor seeded with that state reads the rest, and the result must equal one CRC-32
 * over the whole array.
 */
package app.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import arc.streams.StreamCopy;

/** A resumed upload continues the file's CRC-32 from the state saved part-way through. */
class StreamMonitorTest {

	@TempDir
	File dir;

	@Test
	void savedStateResumesTheWholeFileChecksum() throws Exception {
		byte[] data = new byte[300_000];
		new Random(7).nextBytes(data);
		File file = new File(dir, "f.bin");
		Files.write(file.toPath(), data);
		CRC32 whole = new CRC32();
		whole.update(data);

		StreamMonitor first = new StreamMonitor();
		try (FileInputSource in = new FileInputSource(file)) {
			StreamCopy.copy(new SizedAttachmentStream(new MonitoredInputStream(in, first), 123_457), DiscardStream.DISCARD);
		}
		int saved = first.getState();

		StreamMonitor resumed = new StreamMonitor();
		resumed.setState(saved);
		try (FileInputSource in = new FileInputSource(file)) {
			// Skipping exactly the bytes the first pass saw makes the second pass start where the
			// saved checksum stopped; any other offset would give a different value.
			in.skip(123_457);
			StreamCopy.copy(new MonitoredInputStream(in, resumed), DiscardStream.DISCARD);
		}
		assertEquals(whole.getValue(), resumed.getValue());
	}
}
