package app.upload;

import java.nio.charset.Charset;

/**
 * The ByteBuffer class provides ability to read and write blocks of bytes in various encodings and formats.
 * Unlike {@link DataInputStream} and {@link DataOutputStream}, which provide only a stream interface,
 * the {@link ByteBuffer} provides random access.
 * <p>
 * At any time, the ByteBuffer maintains a <i>current position</i> and a <i>capacity</i>. The current position
 * indicates the byte position at which the next read or write will occur. The capacity measures the number of
 * bytes in the buffer.
 * <p>
 * The getPosition and setPosition methods can be used to alter the current position. Each of the read and write
 * methods will move the current position by the corresponding number of bytes read or written.
 * <p>
 * The ensureCapacity method can be used to extend the capacity of the buffer. The capacity of
 * the buffer will be automatically extended when writing beyond the current capacity.
 * <p>
 * The getBuffer method can be used to read / write the internal buffer directly. The buffer may be constructed
 * with or without a pre-allocated buffer, and the ensureCapacity method will automatically
 * allocate or extend the internal buffer as required.
 */
public class ByteBuffer {

	/**
	 * Used by writeString and readString so the string bytes do not depend on the platform default
	 * charset.
	 */
	public static final Charset UTF8 = Charset.forName ("UTF-8");

	/////////////////////////// REPRESENTATION /////////////////////////

	private byte buffer[];

	/**
	 * Size of the allocated array. It is zero, with a null buffer, until the first write when
	 * constructed with zero.
	 */
	private int capacity;

	private int offset = 0;

	/**
	 * Next byte to read or write. Reads do no bounds checks, so reading past the written data
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private int position = 0;

	// 1 reads and writes the most significant byte first, any other value the least significant byte first.
	private int byteOrder;

	/////////////////////////// CONSTRUCTION /////////////////////////

	public ByteBuffer (int capacity) {
		buffer = (capacity == 0) ? null : new byte[capacity];
		this.capacity = capacity;
		// New buffers read and write the most significant byte first.
		byteOrder = 1;
	}

	/////////////////////////// CURSOR /////////////////////////

	public final int getPosition () {
		return position;
	}

	public int setPosition (int position) {
		// Returns the previous position plus offset, which the caller can pass back to restore the
		// cursor.
		int old = offset + this.position;
		this.position = position;
		return old;
	}

	/////////////////////////// CAPACITY /////////////////////////

	public final int getCapacity () {
		return capacity;
	}

	public void setCapacity (int capacity) {
		this.capacity = capacity;
	}

	/**
	 * Grows the array when fewer than amount bytes are free after the position. Small requests add
	 * 64 bytes and larger ones add exactly amount. For example, the first writeByte on a
	 * zero-capacity buffer allocates 64 bytes, and writeBytes of 100 bytes into a full 64-byte
	 * buffer grows it to 164.
	 */
	public void ensureCapacity (int amount) {
		if (capacity - position + offset < amount) {
			int capacity;
			if (amount <= 64) {
				capacity = getCapacity () + 64;
			} else {
				capacity = getCapacity () + amount;
			}
			byte[] buf = new byte[capacity];
			if (buffer != null) {
				// Only bytes before the position are copied. Bytes beyond it are not carried into
				// the new array.
				System.arraycopy (buffer, offset, buf, 0, getPosition ());
			}
			buffer = buf;
			position -= offset;
			offset = 0;
			this.capacity = capacity;
		}
	}

	public void skip (int amount) {
		position += amount;
	}

	/////////////////////////// BUFFER /////////////////////////

	public byte[] getBuffer () {
		return buffer;
	}

	/////////////////////////// SCALARS /////////////////////////

	public byte readByte () {
		return (buffer[position++]);
	}

	public int readUnsignedByte () {
		return ((int) buffer[position++]) & 0xFF;
	}

	public boolean readBoolean () {
		return (readByte () == 0) ? false : true;
	}

	public void writeBoolean (boolean value) {
		if (value)
			writeByte (1);
		else
			writeByte (0);
	}

	public void writeByte (int value) {
		writeRawByte (value);
	}

	public void writeRawByte (int value) {
		ensureCapacity (1);
		buffer[position++] = (byte) value;
	}

	public int readInt () {
		return (int) readUnsignedInt ();
	}

	/**
	 * Returned as a long so that a top bit of 1 stays positive. For example, FF FF FF FF reads as
	 * 4294967295, while readInt gives -1.
	 */
	public long readUnsignedInt () {
		return readUnsignedInt (byteOrder);
	}

	public long readUnsignedInt (int byteOrder) {
		long value;
		if (byteOrder == 1) {
			value = (((long) buffer[position++] & 0xFF)) << 24 | (((long) buffer[position++] & 0xFF)) << 16
					| (((long) buffer[position++] & 0xFF)) << 8 | (((long) buffer[position++] & 0xFF));
		} else {
			value = (((long) buffer[position++] & 0xFF)) | (((long) buffer[position++] & 0xFF)) << 8 | (((long) buffer[position++] & 0xFF)) << 16
					| (((long) buffer[position++] & 0xFF)) << 24;
		}
		return value;
	}

	public void writeInt (int value) {
		writeInt ((long) value);
	}

	public void writeInt (long value) {
		writeInt (value, byteOrder);
	}

	public void writeInt (long value, int byteOrder) {
		ensureCapacity (4);
		if (byteOrder == 1) {
			buffer[position++] = (byte) ((value >> 24) & 0xFF);
			buffer[position++] = (byte) ((value >> 16) & 0xFF);
			buffer[position++] = (byte) ((value >> 8) & 0xFF);
			buffer[position++] = (byte) (value & 0xFF);
		} else {
			buffer[position++] = (byte) (value & 0xFF);
			buffer[position++] = (byte) ((value >> 8) & 0xFF);
			buffer[position++] = (byte) ((value >> 16) & 0xFF);
			buffer[position++] = (byte) ((value >> 24) & 0xFF);
		}
	}

	public long readLong (int byteOrder) {
		return (readLongBytes (byteOrder));
	}

	public long readLong () {
		return readLong (byteOrder);
	}

	private long readLongBytes (int byteOrder) {
		long value;
		if (byteOrder == 1) {
			value = (((long) buffer[position++] & 0xFF)) << 56 | (((long) buffer[position++] & 0xFF)) << 48 | (((long) buffer[position++] & 0xFF)) << 40
					| (((long) buffer[position++] & 0xFF)) << 32 | (((long) buffer[position++] & 0xFF)) << 24 | (((long) buffer[position++] & 0xFF)) << 16
					| (((long) buffer[position++] & 0xFF)) << 8 | (((long) buffer[position++] & 0xFF));
		} else {
			value = (((long) buffer[position++] & 0xFF)) | (((long) buffer[position++] & 0xFF)) << 8 | (((long) buffer[position++] & 0xFF)) << 16
					| (((long) buffer[position++] & 0xFF)) << 24 | (((long) buffer[position++] & 0xFF)) << 32 | (((long) buffer[position++] & 0xFF)) << 40
					| (((long) buffer[position++] & 0xFF)) << 48 | (((long) buffer[position++] & 0xFF)) << 56;
		}
		return value;
	}

	public void writeLong (long value) {
		writeLong (value, byteOrder);
	}

	public void writeLong (long value, int byteOrder) {
		ensureCapacity (8);
		if (byteOrder == 1) {
			buffer[position++] = (byte) ((value >> 56) & 0xFF);
			buffer[position++] = (byte) ((value >> 48) & 0xFF);
			buffer[position++] = (byte) ((value >> 40) & 0xFF);
			buffer[position++] = (byte) ((value >> 32) & 0xFF);
			buffer[position++] = (byte) ((value >> 24) & 0xFF);
			buffer[position++] = (byte) ((value >> 16) & 0xFF);
			buffer[position++] = (byte) ((value >> 8) & 0xFF);
			buffer[position++] = (byte) (value & 0xFF);
		} else {
			buffer[position++] = (byte) (value & 0xFF);
			buffer[position++] = (byte) ((value >> 8) & 0xFF);
			buffer[position++] = (byte) ((value >> 16) & 0xFF);
			buffer[position++] = (byte) ((value >> 24) & 0xFF);
			buffer[position++] = (byte) ((value >> 32) & 0xFF);
			buffer[position++] = (byte) ((value >> 40) & 0xFF);
			buffer[position++] = (byte) ((value >> 48) & 0xFF);
			buffer[position++] = (byte) ((value >> 56) & 0xFF);
		}
	}

	public void readBytes (byte buffer[]) {
		System.arraycopy (this.buffer, position, buffer, 0, buffer.length);
		position += buffer.length;
	}

	public void writeBytes (byte buffer[]) {
		// Grows the array first, so a write never fails on capacity. An empty array writes
		// nothing.
		ensureCapacity (buffer.length);
		System.arraycopy (buffer, 0, this.buffer, position, buffer.length);
		position += buffer.length;
	}

	public void writeString (String s) {
		if (s == null) {
			// Null is written as length 0. An empty string also encodes as length 0, so it reads
			// back as null.
			ensureCapacity (4);
			writeVarInt (0);
		} else {
			byte buf[] = s.getBytes (UTF8);
			ensureCapacity (buf.length + 4);
			writeVarInt (buf.length);
			writeBytes (buf);
		}
	}

	public String readString () {
		int len = readVarInt ();
		if (len == 0)
			return (null);
		else {
			byte[] s = new byte[len];
			readBytes (s);
			return (new String (s, UTF8));
		}
	}

	public void writeVarInt (int value) {
		writeVarLong (value, 0x80000000);
	}

	/**
	 * Values 0 to 127 take one byte with the top bit set; for example, 5 becomes 0x85. Any other
	 * value writes a header byte, then 1 to 8 magnitude bytes, most significant first. The header
	 * holds 0x40 for negative and the byte count in its low bits. For example, 300 becomes 02 01
	 * 2C and -300 becomes 42 01 2C.
	 */
	public void writeVarLong (long value, final long signBit) {
		if (value >= 0 && value <= 127) {
			ensureCapacity (1);
			buffer[position++] = (byte) (value | 0x80);
		} else {
			final int signbit;
			// signBit picks which bit marks the value as negative. writeVarInt passes bit 31, so
			// the negated magnitude fits the size table.
			if ((value & signBit) == signBit) {
				signbit = 0x40;
				value = -value;
			} else
				signbit = 0;
			final int size;
			if (value <= 255) {
				size = 1;
			} else if (value <= 65535) {
				size = 2;
			} else if (value <= 16777215) {
				size = 3;
			} else if (value <= 4294967295L) {
				size = 4;
			} else if (value <= 1099511627775L) {
				size = 5;
			} else if (value <= 281474976710655L) {
				size = 6;
			} else if (value <= 72057594037927935L) {
				size = 7;
			} else {
				size = 8;
			}
			final int header = signbit | size;
			ensureCapacity (size + 1);
			buffer[position++] = (byte) header;
			// The cases fall through on purpose, so each size writes all of its lower bytes. The
			// final byte is written after the switch for every size.
			switch (size) {
			case 8:
				buffer[position++] = (byte) ((value >> 56) & 0xFF);
			case 7:
				buffer[position++] = (byte) ((value >> 48) & 0xFF);
			case 6:
				buffer[position++] = (byte) ((value >> 40) & 0xFF);
			case 5:
				buffer[position++] = (byte) ((value >> 32) & 0xFF);
			case 4:
				buffer[position++] = (byte) ((value >> 24) & 0xFF);
			case 3:
				buffer[position++] = (byte) ((value >> 16) & 0xFF);
			case 2:
				buffer[position++] = (byte) ((value >> 8) & 0xFF);
			}
			buffer[position++] = (byte) (value & 0xFF);
		}
	}

	public int readVarInt () {
		return (int) readVarLong ();
	}

	public long readVarLong () {
		// A set top bit means the byte itself holds 0 to 127. Otherwise bit 0x40 is the sign and
		// the low six bits give the byte count, matching writeVarLong.
		final byte first = buffer[position++];
		if ((first & 0x80) == 0x80)
			return (first & 0x7f);
		else {
			final boolean sign_bit = ((first & 0x40) == 0x40);
			final byte size = (byte) (first & 0x3f);
			long value = 0;
			// This falls through like the writer, so a size of 3 reads three bytes, most
			// significant first.
			switch (size) {
			case 8:
				value |= (long) (buffer[position++] & 0xFF) << 56;
			case 7:
				value |= (long) (buffer[position++] & 0xFF) << 48;
			case 6:
				value |= (long) (buffer[position++] & 0xFF) << 40;
			case 5:
				value |= (long) (buffer[position++] & 0xFF) << 32;
			case 4:
				value |= (long) (buffer[position++] & 0xFF) << 24;
			case 3:
				value |= (long) (buffer[position++] & 0xFF) << 16;
			case 2:
				value |= (long) (buffer[position++] & 0xFF) << 8;
			}
			value |= buffer[position++] & 0xFF;
			return (sign_bit) ? -value : value;
		}
	}
}
