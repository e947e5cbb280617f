/*
 * Stores Lucene index files as plain files in one folder. Directory operations map straight onto
 * java.io.File calls. New files are written through FSOutputStream. Reads go through
 * FSInputStream, which decrypts with a DecEnc keyed by the activator's key, or by the lucene.key
 * system property when the activator gives none. Clones of an FSInputStream share one
 * RandomAccessFile and reposition it under a lock on every read, so clones can interleave their
 * reads.
 */
package de.jallezo.lucene;

import de.jallezo.lucene.enc.DecEnc;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.InputStream;
import org.apache.lucene.store.Lock;
import org.apache.lucene.store.OutputStream;

/**
 * Lucene {@link Directory} on a folder; files are written through
 * {@link FSOutputStream} and read back decrypted through {@link DecEnc}.
 */
public class FSDirectory extends Directory {

	/**
	 * Folder that every file name is resolved against; it need not exist unless getDirectory was
	 * asked to create it.
	 */
	private File m_directory;

	public static FSDirectory getDirectory(String path, boolean create) throws IOException {
		File directory = new File(path);
		// mkdirs is tried only when create is set and the folder is absent. With create false a
		// missing folder is still accepted, and list() then returns null, as File.list does for a
		// missing folder.
		if (create && !directory.exists() && !directory.mkdirs())
			throw new IOException("Cannot create directory: " + directory);
		return new FSDirectory(directory);
	}

	private FSDirectory(File directory) {
		m_directory = directory;
	}

	public String[] list() throws IOException {
		return m_directory.list();
	}

	public boolean fileExists(String name) throws IOException {
		return new File(m_directory, name).exists();
	}

	/**
	 * File.lastModified and File.length give 0 for a missing file, so an absent name reads as time
	 * 0 or length 0 rather than failing.
	 */
	public long fileModified(String name) throws IOException {
		return new File(m_directory, name).lastModified();
	}

	public void touchFile(String name) throws IOException {
		new File(m_directory, name).setLastModified(System.currentTimeMillis());
	}

	public void deleteFile(String name) throws IOException {
		File file = new File(m_directory, name);
		if (!file.delete())
			throw new IOException("Cannot delete " + file);
	}

	public void renameFile(String from, String to) throws IOException {
		File target = new File(m_directory, to);
		// The target is removed first because File.renameTo may fail where the target exists; a
		// failed delete stops here, before the rename is tried.
		if (target.exists() && !target.delete())
			throw new IOException("Cannot delete " + target);
		if (!new File(m_directory, from).renameTo(target))
			throw new IOException("Cannot rename " + from + " to " + to);
	}

	public long fileLength(String name) throws IOException {
		return new File(m_directory, name).length();
	}

	public OutputStream createFile(String name) throws IOException {
		File file = new File(m_directory, name);
		// An existing file must go before FSOutputStream opens the name; if it cannot be deleted,
		// the create fails instead of writing over it.
		if (file.exists() && !file.delete())
			throw new IOException("Cannot overwrite " + file);
		return new FSOutputStream(file);
	}

	public InputStream openFile(String name) throws IOException {
		String key = Activator.getLuceneKey();
		if (key == null)
			key = System.getProperty("lucene.key", "0");
		// The key must be a decimal int: any other text makes Integer.parseInt throw
		// NumberFormatException before the file is opened.
		return new FSInputStream(new File(m_directory, name), new DecEnc(Integer.parseInt(key)));
	}

	// the index is written once, by the IndexBuilder, and read only afterwards
	public Lock makeLock(String name) {
		return new Lock() {
			// obtain always succeeds and isLocked always reports false, so no lock file is ever
			// created in the folder.
			public boolean obtain() {
				return true;
			}

			public void release() {
			}

			public boolean isLocked() {
				return false;
			}
		};
	}

	public void close() throws IOException {
	}

	private static class FSInputStream extends InputStream {
		private RandomAccessFile m_file;

		private DecEnc m_decEnc;

		/**
		 * True only on clones; a clone shares its parent's RandomAccessFile, so only the original
		 * closes it.
		 */
		private boolean m_isClone;

		FSInputStream(File path, DecEnc decEnc) throws IOException {
			m_file = new RandomAccessFile(path, "r");
			m_decEnc = decEnc;
			// The file size is read once, at open.
			length = m_file.length();
		}

		protected void readInternal(byte[] b, int offset, int len) throws IOException {
			byte[] buffer = new byte[len];
			// Every clone locks the same RandomAccessFile and seeks it to its own pointer first,
			// because another clone may have moved it in between.
			synchronized (m_file) {
				m_file.seek(getFilePointer());
				int total = 0;
				while (total < len) {
					// DecEnc.read may return fewer bytes than asked. The loop reads the rest into
					// the start of buffer again and copies each part in after the bytes already
					// placed. A result of -1 means the file ended before len bytes were read.
					int i = m_decEnc.read(m_file, buffer, 0, len - total);
					if (i == -1)
						throw new IOException("read past EOF");
					System.arraycopy(buffer, 0, b, offset + total, i);
					total += i;
				}
			}
		}

		/**
		 * Left empty because readInternal seeks to getFilePointer() itself on every read.
		 */
		protected void seekInternal(long pos) throws IOException {
		}

		public void close() throws IOException {
			if (!m_isClone)
				m_file.close();
		}

		public Object clone() {
			FSInputStream clone = (FSInputStream) super.clone();
			clone.m_isClone = true;
			return clone;
		}
	}
}
