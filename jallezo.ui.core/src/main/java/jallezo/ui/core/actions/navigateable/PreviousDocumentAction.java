/*
 * Global handler that forwards run to the DocumentNavigateable's previousDocument; ActionUtil
 * installs it under the previous-document id.
 */
package jallezo.ui.core.actions.navigateable;

import jallezo.ui.core.views.DocumentNavigateable;

import org.eclipse.jface.action.Action;

/**
 * A part's handler of the window's previous-document action.
 */
public class PreviousDocumentAction extends Action {

	private DocumentNavigateable m_navigateable;

	public PreviousDocumentAction(DocumentNavigateable navigateable) {
		m_navigateable = navigateable;
	}

	public void run() {
		m_navigateable.previousDocument();
	}
}
