import java.io.InputStream;

/**
 * Little-endian reader over a resource held fully in memory. Every read advances position.
 */
public final class ResourceReader {

	// Content buffer loaded from a .vth resource.

	public byte[] data;

	// Current read offset for the read methods and skip.

	public int position;

	// Number of bytes loaded into data[].

	public int length;

	// Reads from /<filePath>.vth after skipping offset bytes.
	// length!=0: loads exactly length bytes.
	// length==0: reads a 3-byte little-endian length header, then that many bytes.
	// Errors are ignored.
	public ResourceReader(String filePath, int offset, int length) {
		position = 0;

		this.length = length;
		try {
			InputStream is = getClass().getResourceAsStream(new StringBuffer().append("/")
					.append(filePath).append(".vth").toString());

			is.skip(offset);

			if (length == 0) {
				// The 24-bit little-endian header holds at most 16777215. For example, bytes 0x10
				// 0x27 0x00 give 10000.
				int b0 = is.read() & 0xFF;
				int b1 = is.read() & 0xFF;
				int b2 = is.read() & 0xFF;
				this.length = b2 << 16 | b1 << 8 | b0;
			}

			// If opening or skipping throws before this line, data stays null while length keeps
			// the requested value.
			data = new byte[this.length];
			for (int i = 0; i < this.length; i++) {
				// At end of stream read() returns -1, which is stored as 0xFF, so a short resource
				// ends in 0xFF bytes with no exception.
				data[i] = (byte) is.read();
			}
			is.close();
		} catch (Exception e) {
		}
	}

	// Moves position forward by n — NOT bounds-checked.
	// Skipping past end-of-data causes ArrayIndexOutOfBoundsException on the next read.
	public final void skip(int n) {
		position += n;
	}

	// Returns signed byte at data[position++].
	// No bounds check — position >= data.length throws ArrayIndexOutOfBoundsException.
	public final byte readByte() {
		return data[position++];
	}

	// Returns unsigned byte at data[position++] (0–255).
	// No bounds check — position >= data.length throws ArrayIndexOutOfBoundsException.
	public final int readUnsignedByte() {
		return data[position++] & 0xFF;
	}

	// Reads two consecutive bytes as little-endian short.  b0|b1<<8.
	// No bounds check — position+1 >= data.length throws ArrayIndexOutOfBoundsException.
	public final short readShort() {
		int b0 = data[position++] & 0xFF;
		int b1 = data[position++] & 0xFF;
		// The short cast keeps the sign: bytes 0xFE 0xFF give -2.
		return (short) (b1 << 8 | b0);
	}

	// Reads four consecutive bytes as little-endian int.  b0|b1<<8|b2<<16|b3<<24.
	// No bounds check — position+3 >= data.length throws ArrayIndexOutOfBoundsException.
	public final int readInt() {
		int b0 = data[position++] & 0xFF;
		int b1 = data[position++] & 0xFF;
		int b2 = data[position++] & 0xFF;
		int b3 = data[position++] & 0xFF;
		return b3 << 24 | b2 << 16 | b1 << 8 | b0;
	}

	// Reads a zero-terminated string.  For each
	// byte: char = 255 - (byte & 0xFF), appended to result, stops at zero.
	// No bounds check — a string without terminator before the end of data[]
	// throws ArrayIndexOutOfBoundsException.
	public final String readString() {
		int b;
		String s = "";
		do {
			b = data[position++] & 0xFF;
			if (b != 0) {
				b = 255 - b;
				s = new StringBuffer().append(s).append((char) b).toString();
			}
		} while (b != 0);
		return s;
	}
}
