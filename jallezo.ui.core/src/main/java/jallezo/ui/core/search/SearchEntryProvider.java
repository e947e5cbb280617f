/*
 * Wraps a searcher for one query and serves its hits by position as IndexEntry objects that carry
 * their language and that query. The constructor picks the languages to search from the visible
 * array and turns a searcher failure into a SearchException with the same key. A null query leaves
 * no searcher, so the size is zero.
 */
package jallezo.ui.core.search;

import de.jallezo.lucene.index.reader.AdvancedSearcher;
import de.jallezo.lucene.index.reader.AdvancedSearcher.AdvancedSearchException;
import de.jallezo.lucene.index.reader.AdvancedSearcher.HeadwordEntry;

import jallezo.ui.core.views.MultiLanguageView;

import java.util.Arrays;
import java.util.List;

/**
 * The entries found by a query in the visible languages, in index order.
 */
public class SearchEntryProvider implements EntryProvider {

	private Query m_query;
	private AdvancedSearcher m_searcher;

	public SearchEntryProvider(Language[] languages, Query query) throws SearchException {
		m_query = query;
		if (query == null) {
			return;
		}
		// Language does not override equals, so contains matches by identity and the array must
		// hold the MultiLanguageView constants themselves.
		List visible = Arrays.asList(languages);
		try {
			m_searcher = AdvancedSearcher.getInstance(query, visible.contains(MultiLanguageView.LANGUAGE_1),
					visible.contains(MultiLanguageView.LANGUAGE_2));
		} catch (AdvancedSearchException e) {
			throw new SearchException(e.getKey());
		}
	}

	public Query getQuery() {
		return m_query;
	}

	public int getSize() {
		return (m_searcher == null) ? 0 : m_searcher.getResultSize();
	}

	public Object get(int index) {
		HeadwordEntry entry = m_searcher.getResultEntry(index);
		// Language code 1 maps to LANGUAGE_1 and any other code maps to LANGUAGE_2.
		Language language = (entry.getLang() == 1) ? MultiLanguageView.LANGUAGE_1 : MultiLanguageView.LANGUAGE_2;
		return new IndexEntry(entry.getId(), entry.getText(), language, m_query);
	}
}
