/*
 * Window action that calls export on the active part and is enabled only while that part is an
 * ExportPart. It listens to the window's part service and keeps the active part in m_part. The
 * constructor applies the part already active at once, so the initial enabled state is right;
 * closing the tracked part disables the action, and dispose unregisters the listener.
 */
package jallezo.ui.core.actions;

import jallezo.ui.core.views.ExportPart;
import jallezo.ui.core.views.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * Exports the content of the active part, enabled while that part is an ExportPart.
 */
public class ExportAction extends Action implements IWorkbenchAction, IPartListener {

	private IWorkbenchWindow m_window;
	private ExportPart m_part;

	public ExportAction(IWorkbenchWindow window) {
		m_window = window;
		setId("jalleZo.ui.actions.export");
		setText(Messages.getString("Action.export"));
		setImageDescriptor(JalleZoActionFactory.getRegistryImage("actions.export.small.enabled"));
		setDisabledImageDescriptor(JalleZoActionFactory.getRegistryImage("actions.export.small.disabled"));
		window.getPartService().addPartListener(this);
		// getActivePart may return null; partActivated then clears m_part and disables the action.
		partActivated(window.getPartService().getActivePart());
	}

	public void run() {
		if (m_part != null) {
			m_part.export();
		}
	}

	public void partActivated(IWorkbenchPart part) {
		// Activating any part that cannot export clears m_part, so the action always follows the
		// active part rather than the last exporting one.
		m_part = (part instanceof ExportPart) ? (ExportPart) part : null;
		setEnabled(m_part != null);
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
		if (part == m_part) {
			partActivated(null);
		}
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
	}

	public void dispose() {
		m_window.getPartService().removePartListener(this);
	}
}
