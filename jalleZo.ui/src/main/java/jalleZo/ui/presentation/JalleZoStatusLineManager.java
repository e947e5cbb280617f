package jalleZo.ui.presentation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IProgressMonitorWithBlocking;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class JalleZoStatusLineManager extends StatusLineManager implements IStatusLineManager {

	protected Composite statusLine;
	
	public IProgressMonitor getProgressMonitor() {
		return new IProgressMonitorWithBlocking() {
			IProgressMonitor progressDelegate;
			{
				// The delegate is taken once, when the monitor is made, so a monitor made before
				// createControl holds a null delegate. The status line control must implement
				// IProgressMonitor.
				progressDelegate = getProgressMonitorDelegate();
			}
			public void beginTask(String name, int totalWork) {
				progressDelegate.beginTask(name, totalWork);
			}
			// Blocking notifications are accepted but ignored.
			public void clearBlocked() {}
			public void done() {
				progressDelegate.done();
			}
			public void internalWorked(double work) {
				progressDelegate.internalWorked(work);
			}
			public boolean isCanceled() {
				return progressDelegate.isCanceled();
			}
			public void setBlocked(IStatus reason) {}
			public void setCanceled(boolean value) {
				// Cancel requests that arrive after the status line is disposed are dropped
				// instead of reaching the disposed widget.
				if (statusLine.isDisposed())
					return;
				progressDelegate.setCanceled(value);
			}
			public void setTaskName(String name) {
				progressDelegate.setTaskName(name);
			}
			public void subTask(String name) {
				progressDelegate.subTask(name);
			}
			public void worked(int work) {
				progressDelegate.worked(work);
			}
		};
	}
	
	protected IProgressMonitor getProgressMonitorDelegate() {
		return (IProgressMonitor)getControl();
	}
	public Control getControl() {
		return statusLine;
	}
	public boolean isCancelEnabled() {
		if (statusLineExist()) 
			return ((JalleZoStatusLine)statusLine).isCancelEnabled();
		return false;
	}
	protected boolean statusLineExist() {
		if (null==statusLine || statusLine.isDisposed()) return false;
		return true;
	}
	
	public void setCancelEnabled(boolean enabled) {
		if (statusLineExist())
			((JalleZoStatusLine)statusLine).setCancelEnabled(enabled);
	}
	/**
	 * Sets the error message to be shown in the status line or <code>null</code>
	 * to show no error message.
	 * <p>
	 * Note: The status line does trim the message if it is
	 * multi-line.</p>
	 * 
	 * @param message the Error message to be shown
	 */
	public void setErrorMessage(String message) {
		if (statusLineExist())
			((JalleZoStatusLine)statusLine).setErrorMessage(message);
	}
	/**
	 * Sets the error message to be shown in the status line or <code>null</code>
	 * to show no error message.
	 * <p>
	 * Note: The status line does trim the message if it is
	 * multi-line.</p>
	 * 
	 * @param image The error image or <code>null</code> for no image
	 * @param message the Error message to be shown
	 */
	public void setErrorMessage(Image image, String message) {
		if (statusLineExist())
			((JalleZoStatusLine)statusLine).setErrorMessage(image, message);
	}
	/**
	 * Sets the message to be shown in the status line or <code>null</code>
	 * to show no message.
	 * <p>
	 * Note: The status line does trim the message if it is
	 * multi-line.</p>
	 * 
	 * @param message the message to be shown
	 */
	public void setMessage(String message) {
		if (statusLineExist())
			((JalleZoStatusLine)statusLine).setMessage(message);
	}
	/**
	 * Sets the message to be shown in the status line or <code>null</code>
	 * to show no message.
	 * <p>
	 * Note: The status line does trim the message if it is
	 * multi-line.</p>
	 * 
	 * @param image The message image or <code>null</code> for no image
	 * @param message the message to be shown
	 */
	public void setMessage(Image image, String message) {
		if (statusLineExist())
			((JalleZoStatusLine)statusLine).setMessage(image, message);
	}
	public void update(boolean force) {
	    // only update the status line manager when it is dirty
		if (!(isDirty() || force) || !statusLineExist()) 
			return;
		
		// to avoid flashing, appropriately dispose of removed contribution items
		// and do not perform a full remove all/add all.
		// This is only approximate - assumes order has not changed.
		
		statusLine.setRedraw(false);
		// Only controls tagged with an IContributionItem are disposed; anything else created
		// directly in the status line survives the rebuild.
		Control[] ws  = statusLine.getChildren();
		for (int i  = 0; i  < ws.length; i++) {
			Control w  = ws[i];
			Object data  = w.getData();
			if (data  instanceof IContributionItem) {
				// clean up
				w.dispose();
			}
		}
		// Counted only after the tagged controls are disposed, so any control from index
		// oldChildCount onward must have been added by the fill that follows. For example, with 2
		// untagged children, an item that fills 3 controls gets indices 2 to 4 tagged, and the
		// count becomes 5.
		int oldChildCount = statusLine.getChildren().length;
		IContributionItem[] items  = getItems();
		for (int i  = 0; i  < items.length; i++) {
			IContributionItem ci  = items[i];
			if (ci.isVisible()) {
				ci.fill(statusLine);
				// tag the control with the item so we can tell if it
				// should be disposed when removed
				Control[] newChildren = statusLine.getChildren();
				for (int j = oldChildCount; j < newChildren.length; j++) {
					newChildren[j].setData(ci);
				}
				oldChildCount = newChildren.length;
			} 
		}
		// The dirty flag is cleared only after every visible item has been filled.
		setDirty(false);
		// Layout runs while redraw is still off, so the new controls appear in one repaint.
		statusLine.layout();
		statusLine.setRedraw(true);

	}
	/**
	 * Creates this status line contribution's control under the parent composite
	 * given.
	 * 
	 * @param parent the parent composite
	 * @return the status line control
	 */
	public Control createControl(Composite parent) {
		return createControl(parent, SWT.NONE);
	}
	/**
	 * Creates this status line contribution's control under the
	 * parent composite given.
	 * 
	 * @param parent the parent composite
	 * @return the status line control
	 */
	public Control createControl(Composite parent, int style) {
		// A status line is made only when none is alive; otherwise, or when the parent is null,
		// the current one is returned unchanged.
		if (!statusLineExist() && parent!= null) {
			statusLine = new JalleZoStatusLine(parent, style);
			// Fills the new control only if items were added while it was dirty.
			update(false);
		}
		
		return statusLine;
	}	
	
}
