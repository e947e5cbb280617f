/*
 * Lazily created shared LabelEntries read from datation.txt beside the class; getInstance is
 * synchronized so that concurrent first calls build only one instance.
 */
package jallezo.ui.core.dialogs;

/**
 * The datation labels of the dictionary (datation.txt).
 */
public class DatationEntries extends LabelEntries {

	private static DatationEntries m_instance;

	private DatationEntries() {
		super("datation.txt");
	}

	public static synchronized DatationEntries getInstance() {
		if (m_instance == null) {
			m_instance = new DatationEntries();
		}
		return m_instance;
	}
}
