/*
 * Lucene index output whose inherited OutputStream buffers the bytes and hands each full buffer to
 * DecEnc, which writes it into the RandomAccessFile. Seek and close call the superclass first, so
 * pending bytes land at the old position before the file pointer moves or the file closes.
 */
package de.jallezo.lucene;

import de.jallezo.lucene.enc.DecEnc;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.lucene.store.OutputStream;

/**
 * {@link org.apache.lucene.store.OutputStream} on a {@link java.io.RandomAccessFile}
 * that writes its buffers through {@link DecEnc}, keyed by the system property
 * "lucene.key".
 */
final class FSOutputStream extends OutputStream {

	RandomAccessFile file = null;

	DecEnc decEnc = null;

	public FSOutputStream(File path) throws IOException {
		file = new RandomAccessFile(path, "rw");

		// A missing property defaults to "0", which prints the warning but still builds DecEnc; a
		// non-numeric value makes parseInt throw NumberFormatException.
		String propertyKey = System.getProperty("lucene.key","0");
		int key = Integer.parseInt(propertyKey);
		if(key==0){
			System.out.println("WARNING! You produce an index without encryption!");
		}
		decEnc = new DecEnc(key);
	}

	public final void flushBuffer(byte[] b, int size) throws IOException {
		decEnc.write(file,b,size);
	}

	public final void close() throws IOException {
		super.close();
		file.close();
	}

	public final void seek(long pos) throws IOException {
		super.seek(pos);
		file.seek(pos);
	}

	public final long length() throws IOException {
		// Counts only bytes already handed to the file, not those still buffered.
		return file.length();
	}

	protected final void finalize() throws IOException {
		file.close();                                 // close the file
	}
}
