package jallezo.ui.core.views;

import jallezo.ui.core.actions.viewselection.History;

import java.util.ArrayList;
import java.util.List;

/**
 * View listing the entries opened in the Detail view, newest first.
 */
public class HistoryView extends EntryListView {

	protected List getEntries() {
		List entries = History.getInstance("EntryHistory").getEntries();
		List result = new ArrayList();
		// Copied in reverse, so the last entry of the history comes first; the history's own list
		// is left as it is.
		for (int i = entries.size() - 1; i >= 0; i--) {
			result.add(entries.get(i));
		}
		return result;
	}
}
