/*
 * Sends the window's global cut, copy and paste to whichever registered Text field has the focus.
 * The constructor installs three TextAction handlers in the given action bars. addText attaches a
 * focus listener that records the field when it gains focus and clears it when focus is lost, so
 * the handlers act only while a registered field is focused.
 */
package jallezo.ui.core.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Makes the window's cut, copy and paste act on the part's text field that has the focus.
 */
public class TextActionHandler {

	private Text m_activeText;

	public TextActionHandler(IActionBars actionBars) {
		actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), new TextAction(ActionFactory.CUT));
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), new TextAction(ActionFactory.COPY));
		actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), new TextAction(ActionFactory.PASTE));
		actionBars.updateActionBars();
	}

	public void addText(final Text text) {
		text.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				m_activeText = text;
			}

			public void focusLost(FocusEvent e) {
				m_activeText = null;
			}
		});
	}

	private class TextAction extends Action {
		private ActionFactory m_factory;

		TextAction(ActionFactory factory) {
			m_factory = factory;
		}

		public void run() {
			// With no focused field, or a disposed one, the action does nothing.
			if (m_activeText == null || m_activeText.isDisposed()) {
				return;
			}
			if (m_factory == ActionFactory.CUT) {
				m_activeText.cut();
			} else if (m_factory == ActionFactory.COPY) {
				m_activeText.copy();
			} else {
				m_activeText.paste();
			}
		}
	}
}
