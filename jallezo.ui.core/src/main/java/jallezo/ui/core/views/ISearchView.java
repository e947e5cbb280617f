package jallezo.ui.core.views;

import jallezo.ui.core.search.Query;
import jallezo.ui.core.views.utils.HistoryEntry;

/**
 * The Search view, as other parts drive it.
 */
public interface ISearchView {

	public void setQuery(Query query);

	/**
	 * The one-argument form has no selection flag; the implementing view decides what it selects.
	 */
	public void setQuery(Query query, boolean selectFirst);

	public void setHistoryEntry(HistoryEntry entry);
}
