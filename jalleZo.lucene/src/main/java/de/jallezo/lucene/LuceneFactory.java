/*
 * Process-wide singleton that turns one configured path into Lucene directories. The reader opens
 * the existing index once and is cached, while each writer creates a fresh index there. A path
 * that was never set becomes "/".
 */
package de.jallezo.lucene;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;

public class LuceneFactory {
	private static final LuceneFactory instance=new LuceneFactory();

	public static LuceneFactory getInstance(){return instance;}

	private String m_path;

	private IndexReader m_indexReader;

	public void setPath(String path) {
		m_path = path;

	}

	public String getPath() {
		return m_path;
	}

	public IndexReader getIndexReader() throws IOException {
		// The reader is cached after the first call, so a later setPath does not reopen it.
		if (m_indexReader == null)
			m_indexReader = IndexReader.open(getDirectory(false));
		return m_indexReader;
	}

	public IndexWriter getIndexWriter(Analyzer an) throws IOException {
		IndexWriter iw = new IndexWriter(getDirectory(true), an, true);
		iw.setUseCompoundFile(false);
		// Buffers 1000 documents in memory before merging them into a segment on disk.
		iw.minMergeDocs = 1000;
		return iw;
	}

	public Directory getDirectory(boolean bCreate) throws IOException {
		if (m_path == null)
			m_path = "/";
		return FSDirectory.getDirectory(getPath(), bCreate);
	}
}
