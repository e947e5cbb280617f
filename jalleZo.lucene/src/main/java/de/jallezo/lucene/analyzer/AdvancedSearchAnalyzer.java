/*
 * Per-field analyzer: tokenStream looks the field name up in a map and falls back to a
 * DefaultAnalyzer built on the full weight table. The ID field is split only on whitespace, and
 * the three autocomplete headword fields share one DefaultAnalyzer built on the autocomplete
 * table.
 */
package de.jallezo.lucene.analyzer;

import de.jallezo.lucene.document.EntryDocument;
import de.jallezo.lucene.index.sort.WeightTable;

import java.io.Reader;
import java.util.HashMap;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.WhitespaceTokenizer;

public class AdvancedSearchAnalyzer extends Analyzer {
	private Analyzer m_defaultAnalyzer = null;

	private HashMap m_analyzers = new HashMap();

	public AdvancedSearchAnalyzer(WeightTable wtFull, WeightTable wtAutoComplete) {
		m_defaultAnalyzer = new DefaultAnalyzer(wtFull);

		// Keeps IDs whole apart from whitespace, with no weight table and no special characters.
		Analyzer kwAnalyzer = new Analyzer() {
			public TokenStream tokenStream(String fieldName, Reader reader) {
				return new WhitespaceTokenizer(reader);
			}
		};
		
		DefaultAnalyzer acAnalyzer = new DefaultAnalyzer(wtAutoComplete);
		
		m_analyzers.put(EntryDocument.FIELD_ID, kwAnalyzer);

		m_analyzers.put(EntryDocument.FIELD_HEADWORD_ADVANCED_AC, acAnalyzer);
		m_analyzers.put(EntryDocument.FIELD_HEADWORD_ADVANCED_MONO_AC, acAnalyzer);
		m_analyzers.put(EntryDocument.FIELD_HEADWORD_ADVANCED_POLY_AC, acAnalyzer);
	}

	public TokenStream tokenStream(String fieldName, Reader reader) {
		Analyzer a = getAnalyzer(fieldName);
		return a.tokenStream(fieldName, reader);
	}

	private Analyzer getAnalyzer(String fieldName) {
		Analyzer analyzer = (Analyzer) m_analyzers.get(fieldName);
		// Every field not registered in the constructor, such as HEADWORD_ADVANCED, ends up here.
		if (analyzer == null)
			analyzer = m_defaultAnalyzer;
		return analyzer;
	}
}
