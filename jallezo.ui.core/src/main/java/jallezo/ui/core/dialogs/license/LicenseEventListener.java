package jallezo.ui.core.dialogs.license;

import de.pansoft.lm.spi.license.LicenseListener;

import jallezo.ui.core.views.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Takes the answer of a licence check; tells the user why a licence is not valid.
 */
public class LicenseEventListener implements LicenseListener {

	private Display m_display;
	private boolean m_valid;

	public LicenseEventListener(Display display) {
		m_display = display;
	}

	public void licenseProcessed(boolean valid, final String reason) {
		// Recorded first, so procede() gives this answer; with no display an invalid licence is
		// only recorded, not shown.
		m_valid = valid;
		if (!valid && m_display != null) {
			// syncExec runs the dialog on the UI thread and blocks the caller until the user
			// closes it.
			m_display.syncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(m_display.getActiveShell(), Messages
							.getString("LicenseEventListener.title"), Messages
							.getString("LicenseEventListener.invalid")
							+ "\n" + reason);
				}
			});
		}
	}

	/**
	 * @return whether the program may go on: only after a valid licence
	 */
	public boolean procede() {
		return m_valid;
	}
}
