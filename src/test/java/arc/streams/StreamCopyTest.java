/*
 * Checks StreamCopy.copy with three sources: a sized stream that reads only part of a longer
 * source, one that announces more bytes than its source holds, and a copy whose cancel check
 * always answers true.
 */
package arc.streams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;

import org.junit.jupiter.api.Test;

import app.upload.ByteArrayInputSource;
import app.upload.SizedAttachmentStream;
import arc.exception.AbortedException;

/** A bounded copy moves exactly the source's size, fails on a short source, and stops when cancelled. */
class StreamCopyTest {

	@Test
	void boundedCopy() throws Exception {
		ByteArrayInputSource source = new ByteArrayInputSource(new byte[1000]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The sized stream caps the 1000-byte source at 600 bytes, so the copy returns and writes
		// 600 and leaves the other 400 unread in the source.
		assertEquals(600, StreamCopy.copy(new SizedAttachmentStream(source, 600), out));
		assertEquals(600, out.size());
		assertEquals(400, source.remaining());

		SizedAttachmentStream shortSource = new SizedAttachmentStream(new ByteArrayInputSource(new byte[50]), 100);
		// A sized stream that announces 100 bytes over a 50-byte source runs out early, and the
		// test expects EOFException rather than a short count.
		assertThrows(EOFException.class, () -> StreamCopy.copy(shortSource, new ByteArrayOutputStream()));
	}

	@Test
	void cancelledCopyAborts() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertThrows(AbortedException.class,
				() -> StreamCopy.copy(new ByteArrayInputSource(new byte[3 << 20]), out, () -> true));
		// Cancellation is requested from the start, yet exactly one 1 MiB block of the 3 MiB
		// source is expected in the output before the abort.
		assertEquals(1 << 20, out.size());
	}
}
