/*
 * Checks ByteCodec against ByteBuffer, which is big-endian by default, and checks that Base64
 * tokens decode while malformed or null input gives null.
 */
package app.upload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.ByteBuffer;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/** History headers are big-endian like ByteBuffer; a token that is not Base64 decodes to null, not an exception. */
class ByteCodecTest {

	@Test
	void bigEndianLikeByteBuffer() {
		// Twelve bytes hold a long at offset 0 (eight bytes) and an int at offset 8 (four bytes),
		// so the two writes do not overlap.
		byte[] b = new byte[12];
		ByteCodec.putLong(b, 0, 11828014874785L);
		ByteCodec.putInt(b, 8, -2);
		assertEquals(11828014874785L, ByteBuffer.wrap(b).getLong());
		assertEquals(-2, ByteBuffer.wrap(b).getInt(8));
		assertEquals(11828014874785L, ByteCodec.getLong(b, 0));
		assertEquals(-2, ByteCodec.readInt(b, 8));
	}

	@Test
	void decodeGivesNullOnBadInput() {
		assertNull(ByteCodec.decode("not a token!"));
		assertNull(ByteCodec.decode(null));
		assertArrayEquals("arcio:x".getBytes(), ByteCodec.decode(Base64.getEncoder().encodeToString("arcio:x".getBytes())));
	}
}
