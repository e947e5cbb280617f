/*
 * Global handler that forwards run to the DocumentNavigateable's nextDocument; ActionUtil installs
 * it under the next-document id.
 */
package jallezo.ui.core.actions.navigateable;

import jallezo.ui.core.views.DocumentNavigateable;

import org.eclipse.jface.action.Action;

/**
 * A part's handler of the window's next-document action.
 */
public class NextDocumentAction extends Action {

	private DocumentNavigateable m_navigateable;

	public NextDocumentAction(DocumentNavigateable navigateable) {
		m_navigateable = navigateable;
	}

	public void run() {
		m_navigateable.nextDocument();
	}
}
