/*
 * Toggles one of two languages of a MultiLanguageView. An action id ending in language1 acts on
 * LANGUAGE_1 and any other id acts on LANGUAGE_2; the action's checked state then chooses
 * setVisible or setInvisible.
 */
package jalleZo.ui.views;

import jallezo.ui.core.views.MultiLanguageView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Toolbar toggle of a view's language 1 or 2 (by the end of the action id).
 */
public class LanguageAction implements IViewActionDelegate {

	private MultiLanguageView m_view;

	public void init(IViewPart view) {
		// The cast throws ClassCastException if the action is contributed to a view that is not a
		// MultiLanguageView.
		m_view = (MultiLanguageView) view;
	}

	public void run(IAction action) {
		if (action.getId().endsWith("language1")) {
			if (action.isChecked())
				m_view.setVisible(MultiLanguageView.LANGUAGE_1);
			else
				m_view.setInvisible(MultiLanguageView.LANGUAGE_1);
		} else {
			if (action.isChecked())
				m_view.setVisible(MultiLanguageView.LANGUAGE_2);
			else
				m_view.setInvisible(MultiLanguageView.LANGUAGE_2);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
