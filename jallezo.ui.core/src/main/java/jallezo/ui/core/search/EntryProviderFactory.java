package jallezo.ui.core.search;

/**
 * Gives the entry providers of the views.
 */
public class EntryProviderFactory {

	private static EntryProviderFactory m_instance = new EntryProviderFactory();

	public static EntryProviderFactory getInstance() {
		return m_instance;
	}

	/**
	 * @return the entries the query finds in the given languages; none for a null query
	 * @throws SearchException
	 *             if the query cannot be searched (the key tells why)
	 */
	public EntryProvider getSearchEntryProvider(Language[] languages, Query query) throws SearchException {
		// A new provider per call; it runs the search in its constructor, so a failing query
		// throws here, not on get.
		return new SearchEntryProvider(languages, query);
	}
}
