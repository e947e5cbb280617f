/*
 * Checks that DecEnc reads back exactly what it wrote, even when writes start and end off its
 * 4-byte blocks. The first test writes 23 bytes in chunks of 5, 7 and 11. It reads every start and
 * length and checks the bytes and the final file pointer. It also reads across the end of the
 * file. The second test uses chunks of 5, 2, 1 and 3, so several writes fall inside one block, and
 * checks that no padding is added.
 */
package de.jallezo.lucene.enc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.Test;

public class DecEncTest {

	@Test
	public void readsBackAnyRangeOfAFileWrittenInUnevenChunks() throws Exception {
		byte[] plain = new byte[23];
		for (int i = 0; i < plain.length; i++)
			plain[i] = (byte) ('a' + i);
		File f = File.createTempFile("decenc", ".bin");
		f.deleteOnExit();
		RandomAccessFile file = new RandomAccessFile(f, "rw");
		DecEnc decEnc = new DecEnc(19511107);
		// as FSOutputStream flushes: chunks that start and end off the 4-byte blocks
		decEnc.write(file, Arrays.copyOfRange(plain, 0, 5), 5);
		decEnc.write(file, Arrays.copyOfRange(plain, 5, 12), 7);
		decEnc.write(file, Arrays.copyOfRange(plain, 12, 23), 11);

		byte[] raw = new byte[23];
		file.seek(0);
		file.readFully(raw);
		// Only the first 20 bytes, the five whole 4-byte blocks, are compared with the plain text.
		assertFalse(Arrays.equals(Arrays.copyOf(plain, 20), Arrays.copyOf(raw, 20)));

		for (int start = 0; start < plain.length; start++) {
			for (int len = 1; start + len <= plain.length; len++) {
				byte[] b = new byte[len];
				file.seek(start);
				assertEquals(len, decEnc.read(file, b, 0, len));
				assertArrayEquals(start + "+" + len, Arrays.copyOfRange(plain, start, start + len), b);
				// After each read the file pointer stands just past the bytes returned.
				assertEquals(start + len, file.getFilePointer());
			}
		}
		// past the end: what is left, then nothing
		byte[] b = new byte[6];
		file.seek(21);
		// From 21 only 2 of the 23 bytes remain, so asking for 6 returns 2; the next read returns
		// -1.
		assertEquals(2, decEnc.read(file, b, 0, 6));
		assertEquals(-1, decEnc.read(file, b, 0, 6));
		file.close();
	}

	@Test
	public void chunksShorterThanABlockOffItsBoundaryLandWhereTheyBelong() throws Exception {
		byte[] plain = "abcdefghijk".getBytes("US-ASCII");
		File f = File.createTempFile("decenc", ".bin");
		f.deleteOnExit();
		RandomAccessFile file = new RandomAccessFile(f, "rw");
		DecEnc decEnc = new DecEnc(19511107);
		// The chunks cover bytes 0-4, 5-6, 7 and 8-10. The second and third chunks fall inside the
		// block of bytes 4-7, and the third ends it.
		decEnc.write(file, Arrays.copyOfRange(plain, 0, 5), 5);
		decEnc.write(file, Arrays.copyOfRange(plain, 5, 7), 2);
		decEnc.write(file, Arrays.copyOfRange(plain, 7, 8), 1);
		decEnc.write(file, Arrays.copyOfRange(plain, 8, 11), 3);
		// The file length equals the plain length, so the partly written last block is not padded.
		assertEquals(11, file.length());

		byte[] raw = new byte[8];
		file.seek(0);
		file.readFully(raw);
		assertFalse(Arrays.equals(Arrays.copyOf(plain, 8), raw));
		byte[] b = new byte[11];
		file.seek(0);
		assertEquals(11, decEnc.read(file, b, 0, 11));
		assertArrayEquals(plain, b);
		file.close();
	}
}
