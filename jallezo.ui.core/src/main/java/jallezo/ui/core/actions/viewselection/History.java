package jallezo.ui.core.actions.viewselection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A named history of the things shown, with a current position to step back and forward from.
 */
public class History {

	/**
	 * Histories are shared by name across the program.
	 */
	private static Map m_histories = new HashMap();

	private List m_entries = new ArrayList();
	/**
	 * -1 means the history is empty.
	 */
	private int m_current = -1;

	public static synchronized History getInstance(String name) {
		History history = (History) m_histories.get(name);
		if (history == null) {
			history = new History();
			m_histories.put(name, history);
		}
		return history;
	}

	/**
	 * Adds an entry after the current one (dropping those after it), unless it equals the current one.
	 */
	public void addHistoryEntry(Object entry) {
		// Adding the current entry again (by equals) changes nothing, so showing it twice adds no
		// duplicate.
		if (m_current >= 0 && m_entries.get(m_current).equals(entry)) {
			return;
		}
		// With A B C and current at A, adding D drops B and C and leaves A D.
		while (m_entries.size() > m_current + 1) {
			m_entries.remove(m_entries.size() - 1);
		}
		m_entries.add(entry);
		m_current = m_entries.size() - 1;
	}

	public boolean hasBack() {
		// At position 0 there is nothing before.
		return m_current > 0;
	}

	public boolean hasForward() {
		return m_current < m_entries.size() - 1;
	}

	public Object back() {
		if (!hasBack()) {
			return null;
		}
		m_current--;
		return m_entries.get(m_current);
	}

	public Object forward() {
		if (!hasForward()) {
			return null;
		}
		m_current++;
		return m_entries.get(m_current);
	}

	/**
	 * @return the entries, oldest first
	 */
	public List getEntries() {
		return m_entries;
	}
}
