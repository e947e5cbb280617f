package jallezo.ui.core.dialogs;

/**
 * The type labels of the dictionary (type.txt).
 */
public class TypeEntries extends LabelEntries {

	private static TypeEntries m_instance;

	private TypeEntries() {
		super("type.txt");
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized TypeEntries getInstance() {
		if (m_instance == null) {
			m_instance = new TypeEntries();
		}
		return m_instance;
	}
}
