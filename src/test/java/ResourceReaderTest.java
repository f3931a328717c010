import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

// Reading .vth resources and decoding their values.
public class ResourceReaderTest {

	// The 3-byte little-endian header gives the length; a given offset and length read just those bytes.
	@Test
	public void readsTheLengthHeaderOrTheGivenBytes() throws Exception {
		// The little-endian header 03 02 01 gives 3 + 2·256 + 1·65536 = 0x010203 bytes. Every
		// header byte is non-zero, so each position is checked.
		byte[] file = new byte[3 + 0x010203];
		file[0] = 3;
		file[1] = 2;
		file[2] = 1;
		for (int i = 3; i < file.length; i++) {
			// Each byte holds its own file index, so the decoded data shows where it was read
			// from.
			file[i] = (byte) i;
		}
		// Written to the test classes root so the resource lookup finds /test.vth.
		File dir = new File(ResourceReaderTest.class.getResource("/").toURI());
		FileOutputStream out = new FileOutputStream(new File(dir, "test.vth"));
		out.write(file);
		out.close();
		ResourceReader whole = new ResourceReader("test", 0, 0);
		assertEquals(0x010203, whole.length);
		assertEquals((byte) (file.length - 1), whole.data[whole.length - 1]);
		// Offset 7 counts from the start of the file and reads no header: file[7] and file[8] are
		// 7 and 8.
		ResourceReader part = new ResourceReader("test", 7, 2);
		assertArrayEquals(new byte[] { 7, 8 }, part.data);
	}

	// Shorts and ints are little-endian, bytes signed or unsigned, strings stored as 255 minus each character.
	@Test
	public void decodesValues() {
		ResourceReader reader = new ResourceReader("missing", 0, 0);
		// FE FF gives −2, and 01 02 03 84 gives 0x84030201. F0 is −16 signed and 240 unsigned. The
		// trailing 0 ends the string.
		reader.data = new byte[] { (byte) 0xFE, (byte) 0xFF, 1, 2, 3, (byte) 0x84, (byte) 0xF0, (byte) 0xF0,
				(byte) (255 - 'O'), (byte) (255 - 'k'), 0 };
		assertEquals(-2, reader.readShort());
		assertEquals(0x84030201, reader.readInt());
		assertEquals(-16, reader.readByte());
		assertEquals(0xF0, reader.readUnsignedByte());
		assertEquals("Ok", reader.readString());
	}
}
