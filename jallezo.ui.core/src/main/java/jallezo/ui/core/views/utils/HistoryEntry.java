/*
 * Holds a past search as its query and its language array, compared by value. equals accepts two
 * null queries and compares the arrays element by element. hashCode uses only the languages, which
 * agrees with equals because equal entries have equal arrays.
 */
package jallezo.ui.core.views.utils;

import jallezo.ui.core.search.Language;
import jallezo.ui.core.search.Query;

import java.util.Arrays;

/**
 * A search of the search history: its query and the languages it was shown in.
 */
public class HistoryEntry {

	private Query m_query;
	private Language[] m_languages;

	public HistoryEntry(Query query, Language[] languages) {
		m_query = query;
		// The array is kept as passed, not copied.
		m_languages = languages;
	}

	public Query getQuery() {
		return m_query;
	}

	public Language[] getLanguages() {
		return m_languages;
	}

	public boolean equals(Object o) {
		if (!(o instanceof HistoryEntry)) {
			return false;
		}
		HistoryEntry other = (HistoryEntry) o;
		return ((m_query == null) ? other.m_query == null : m_query.equals(other.m_query))
				&& Arrays.equals(m_languages, other.m_languages);
	}

	public int hashCode() {
		return Arrays.hashCode(m_languages);
	}
}
