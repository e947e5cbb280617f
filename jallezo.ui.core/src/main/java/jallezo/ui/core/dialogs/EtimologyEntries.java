/*
 * Lazily created shared LabelEntries read from etimology.txt beside the class; getInstance is
 * synchronized so that concurrent first calls build only one instance.
 */
package jallezo.ui.core.dialogs;

/**
 * The etimology labels of the dictionary (etimology.txt).
 */
public class EtimologyEntries extends LabelEntries {

	private static EtimologyEntries m_instance;

	private EtimologyEntries() {
		super("etimology.txt");
	}

	public static synchronized EtimologyEntries getInstance() {
		if (m_instance == null) {
			m_instance = new EtimologyEntries();
		}
		return m_instance;
	}
}
