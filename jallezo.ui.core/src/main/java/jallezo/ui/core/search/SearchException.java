package jallezo.ui.core.search;

/**
 * A search that could not run; the key names the message for the user.
 */
public class SearchException extends Exception {

	private static final long serialVersionUID = 1L;
	private String m_key;

	/**
	 * No message text is set; the text shown to the user is the one the key names.
	 */
	public SearchException(String key) {
		m_key = key;
	}

	public String getKey() {
		return m_key;
	}
}
