package jallezo.ui.core.dialogs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The labels of a search field, read from a list shipped beside the class: one label a line,
 * optionally followed by a tab and the text it is searched with (else the label itself).
 */
public abstract class LabelEntries {

	private String[] m_labels;
	private Map m_keys = new HashMap();

	protected LabelEntries(String fileName) {
		List labels = new ArrayList();
		try {
			// Read as UTF-8 from the package of the concrete subclass, since getClass() is that
			// subclass.
			BufferedReader reader = new BufferedReader(new InputStreamReader(getClass()
					.getResourceAsStream(fileName), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Blank lines are skipped.
					if (line.length() == 0) {
						continue;
					}
					int tab = line.indexOf('\t');
					String label = (tab < 0) ? line : line.substring(0, tab);
					labels.add(label);
					// "x\ty" lists "x" and searches "y"; a repeated label is listed twice but
					// keeps only its last text.
					m_keys.put(label, (tab < 0) ? line : line.substring(tab + 1));
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// On a read error the labels read so far are kept.
			e.printStackTrace();
		}
		m_labels = (String[]) labels.toArray(new String[labels.size()]);
	}

	public String[] getLabels() {
		return m_labels;
	}

	/**
	 * @return the text that searches the given label's entries
	 */
	public String encodeKey(String label) {
		// Null for a label not in the list.
		return (String) m_keys.get(label);
	}
}
