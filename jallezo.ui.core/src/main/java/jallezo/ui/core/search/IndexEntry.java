package jallezo.ui.core.search;

/**
 * An entry of the dictionary as lists show it: its id in the index, its headword and language,
 * and the query that found it (null if none).
 */
public class IndexEntry {

	private String m_id;
	private String m_text;
	private Language m_language;
	private Query m_query;

	public IndexEntry(String id, String text, Language language, Query query) {
		m_id = id;
		m_text = text;
		m_language = language;
		m_query = query;
	}

	public String getId() {
		return m_id;
	}

	public String getText() {
		return m_text;
	}

	public Language getLanguage() {
		return m_language;
	}

	public Query getQuery() {
		return m_query;
	}

	/**
	 * Only the id counts, so the same entry found by another query or in another language is
	 * equal. A null id makes equals and hashCode throw.
	 */
	public boolean equals(Object o) {
		return (o instanceof IndexEntry) && m_id.equals(((IndexEntry) o).m_id);
	}

	public int hashCode() {
		return m_id.hashCode();
	}
}
