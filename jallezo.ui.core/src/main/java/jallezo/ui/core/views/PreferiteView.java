package jallezo.ui.core.views;

import jallezo.ui.core.search.IndexEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * View listing the favourite entries.
 */
public class PreferiteView extends EntryListView {
	protected List m_entries = new ArrayList();

	protected List getEntries() {
		return m_entries;
	}

	/**
	 * Adds the entries not yet in the list.
	 */
	public void addAll(IndexEntry[] entries) {
		for (int i = 0; i < entries.length; i++) {
			// contains goes by IndexEntry.equals, so entries already listed, or repeated in the
			// array, are added once; refresh runs once at the end.
			if (!m_entries.contains(entries[i])) {
				m_entries.add(entries[i]);
			}
		}
		refresh();
	}
}
