/*
 * Tests the named History behind back and forward navigation. Stepping past either end gives null,
 * the same entry added twice in a row is kept once, and adding after a step back drops the entries
 * ahead. The second test runs the Navigate menu's search-history actions against
 * java.lang.reflect.Proxy objects for the window, page and Search view, and checks which
 * HistoryEntry objects the view is handed. Each test uses its own History name.
 */
package jallezo.ui.core.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jallezo.ui.core.actions.viewselection.History;
import jallezo.ui.core.search.Language;
import jallezo.ui.core.search.Query;
import jallezo.ui.core.views.ISearchView;
import jallezo.ui.core.views.MultiLanguageView;
import jallezo.ui.core.views.utils.HistoryEntry;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.Test;

public class HistoryTest {

	@Test
	public void backAndForwardStopAtBothEnds() {
		History history = History.getInstance("ends");
		assertFalse(history.hasBack());
		assertNull(history.back());
		history.addHistoryEntry("a");
		history.addHistoryEntry("b");
		history.addHistoryEntry("b");
		assertEquals(Arrays.asList("a", "b"), history.getEntries());
		assertFalse(history.hasForward());
		assertNull(history.forward());
		// The position starts at the last entry, b, so one step back gives a and reaches the
		// start.
		assertEquals("a", history.back());
		assertFalse(history.hasBack());
		assertNull(history.back());
		assertEquals("b", history.forward());
		assertEquals("a", history.back());
		// adding after going back drops the forward part
		history.addHistoryEntry("c");
		assertEquals(Arrays.asList("a", "c"), history.getEntries());
		assertFalse(history.hasForward());
		assertTrue(history.hasBack());
	}

	private static HistoryEntry search(String headwords, Language[] languages) {
		Query query = new Query();
		query.putQueryOption("HEADWORD_ADVANCED", headwords);
		return new HistoryEntry(query, languages);
	}

	/**
	 * The Navigate menu's search-history actions hand the Search view the searches stepped to, in a
	 * window stood in for by proxies (the view records what it is given).
	 */
	@Test
	public void searchHistoryActionsHandTheSearchViewTheSearchSteppedTo() {
		final List<Object> shown = new ArrayList<Object>();
		// Records the argument of every setHistoryEntry call and answers null to any other method.
		final Object view = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {IViewPart.class, ISearchView.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("setHistoryEntry")) {
							shown.add(args[0]);
						}
						return null;
					}
				});
		final Object page = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {IWorkbenchPage.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// The view is found only under the Search view's id. Any other call or id
						// gives null.
						return ("findView".equals(method.getName()) && "jalleZo.ui.views.search".equals(args[0])) ? view : null;
					}
				});
		IWorkbenchWindow window = (IWorkbenchWindow) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {IWorkbenchWindow.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// The window answers only getActivePage, so the view can be reached only
						// through the page's findView.
						return "getActivePage".equals(method.getName()) ? page : null;
					}
				});
		Language[] both = {MultiLanguageView.LANGUAGE_1, MultiLanguageView.LANGUAGE_2};
		History history = History.getInstance("SearchHistory");
		history.addHistoryEntry(new HistoryEntry(null, both));
		history.addHistoryEntry(search("casa", both));
		// the same search again (SearchView adds one at each search and language switch)
		history.addHistoryEntry(search("casa", both));
		history.addHistoryEntry(search("casa", new Language[] {MultiLanguageView.LANGUAGE_1}));

		IAction back = JalleZoActionFactory.MENU_SEARCHHISTORY_BACK.create(window);
		IAction forward = JalleZoActionFactory.MENU_SEARCHHISTORY_FORWARD.create(window);
		assertEquals(JalleZoActionFactory.MENU_SEARCHHISTORY_BACK.getId(), back.getId());
		// The position is already at the last entry, so this forward shows nothing.
		forward.run();
		back.run();
		back.run();
		back.run();
		forward.run();
		List entries = history.getEntries();
		// Four adds leave three entries because the repeated casa search over both languages is
		// dropped. The entries are the null-query entry, casa in both languages, and casa in
		// language 1.
		assertEquals(3, entries.size());
		// Trace of the steps: back to 1, back to 0, back at the start shows nothing, then forward
		// to 1. The view therefore got entries 1, 0, 1.
		assertEquals(Arrays.asList(entries.get(1), entries.get(0), entries.get(1)), shown);
	}
}
