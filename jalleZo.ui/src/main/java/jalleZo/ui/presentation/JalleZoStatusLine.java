package jalleZo.ui.presentation;

import jalleZo.ui.application.UiPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.themes.IThemeManager;

/**
 * One-label status line that doubles as a progress monitor. All progress calls are ignored and it
 * never reports cancellation. A non-empty error text or an error image takes over the label, using
 * the theme's error colours.
 */
class JalleZoStatusLine extends Composite implements IProgressMonitor {
	
	/** Message text - <code>null</code> for no message */
	protected String fMessageText;
	/** Message image - <code>null</code> for no image */
	protected Image fMessageImage;
	/** Error message text - <code>null</code> for no error message */
	protected String fErrorText;
	
	/** Error message image - <code>null</code> for no error image */
	protected Image fErrorImage;
	
	/** The message and image label */
	protected CLabel fMessageLabel;
	
	private Color m_backgroundColor;
	private Color m_foregroundColor;

	private Color m_errorBackgroundColor;
	private Color m_errorForegroundColor;

	private Font m_boldFont;

	/**
	 * Constructor for JalleZoStatusLine.
	 * @param parent
	 */
	public JalleZoStatusLine(Composite parent, int style) {
		super(parent, style);
		// Requires the UiPlugin to be started. The colours belong to the theme registry, so
		// handleDispose leaves them alone.
		IThemeManager themeManager = UiPlugin.getDefault().getWorkbench().getThemeManager();

		m_backgroundColor = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.STATUSLINE_BACKGROUND");
		m_foregroundColor = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.STATUSLINE_FOREGROUND");

		m_errorBackgroundColor = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.STATUSLINE_ERROR_BACKGROUND");
		m_errorForegroundColor = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.STATUSLINE_ERROR_FOREGROUND");
		
		// Frees m_boldFont, the only resource this widget creates itself.
		addDisposeListener(
			new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					handleDispose();
				}
			}
		);
		setLayout(new GridLayout(1, true));

		fMessageLabel= new CLabel(this, SWT.NONE);
		// Bold copy of the label's default font. Only the first FontData entry gets the bold
		// style.
		FontData[] data = fMessageLabel.getFont().getFontData();
		data[0].setStyle(SWT.BOLD);
		m_boldFont = new Font(Display.getDefault(), data);
		fMessageLabel.setFont(m_boldFont);
		fMessageLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
		
		
		// Initial label background. The composite's own background is set only once
		// updateMessageLabel runs.
		fMessageLabel.setBackground(m_backgroundColor);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#beginTask(java.lang.String, int)
	 */
	public void beginTask(String name, int totalWork) {
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#done()
	 */
	public void done() {
	}
	
	/**
	 * Returns a progress monitor wrapping this status line.
	 * 
	 * @return the progress monitor
	 */
	public IProgressMonitor getProgressMonitor() {
		// Returns itself, so callers get a monitor whose progress methods do nothing.
		return this;
	}
	
	/**
	 * Handles the dispose event of this widget.
	 * Cleans up all resources that are not under SWT control.	 
	 */
	protected void handleDispose() {
		// The theme colours are not disposed here; only the font created in the constructor is.
		m_boldFont.dispose();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#internalWorked(double)
	 */
	public void internalWorked(double work) {
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#isCanceled()
	 */
	public boolean isCanceled() {
		// Never canceled, so work that polls this monitor always runs to the end.
		return false;
	}
	
	public boolean isCancelEnabled() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#setCanceled(boolean)
	 */
	public void setCanceled(boolean b) {
	}
	
	public void setCancelEnabled(boolean enabled) {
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
		setErrorMessage(null, message);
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
		// Only the first line is kept. An empty string counts as no error unless an image is also
		// given.
		fErrorText = trim(message);
		fErrorImage= image;
		updateMessageLabel();
	}
	
	/**
	 * Children get the same font, which replaces the bold font on the message label. m_boldFont is
	 * still disposed with the widget.
	 */
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		Control[] children = getChildren();
		for (int i= 0; i < children.length; i++)
			children[i].setFont(font);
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
		setMessage(null, message);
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
		fMessageText = trim(message);
		fMessageImage= image;
		updateMessageLabel();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#setTaskName(java.lang.String)
	 */
	public void setTaskName(String name) {
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#subTask(java.lang.String)
	 */
	public void subTask(String name) {
	}
	
	/**
	 * Trims the incoming string to its first line.
	 * 
	 * @param message the string to be checked
	 * @return the trimmed string
	 */
	String trim(String message) {
		// null stays null, so null still means "no message".
		if (message == null)
			return null;
			
		int cr= message.indexOf('\r');
		int lf= message.indexOf('\n');
		
		// The text is cut at whichever line break comes first: "a\r\nb" gives "a", and "x\ny\rz"
		// gives "x". A message that starts with a break becomes "".
		if (cr == -1 && lf == -1)
			return message;
		
		int len;
		if (cr == -1)
			len = lf;
		else if (lf == -1)
			len = cr;
		else
			len= Math.min(cr, lf);
		
		return message.substring(0, len);
	}
	
	
	/**
	 * Updates the status line's info and error message labels.
	 */
	protected void updateMessageLabel() {
		// Can be reached after disposal, in which case it does nothing.
		if (fMessageLabel == null || fMessageLabel.isDisposed())
			return;
			
		// The error view wins while there is error text or an error image. Passing null text and
		// no image to setErrorMessage brings back the normal message.
		if ((fErrorText != null && fErrorText.length() > 0) || fErrorImage!=null) {
			fMessageLabel.setForeground(m_errorForegroundColor);
			fMessageLabel.setText(fErrorText);
			fMessageLabel.setImage(fErrorImage);
			fMessageLabel.setBackground(m_errorBackgroundColor);
			setBackground(m_errorBackgroundColor);
		} else {		
			fMessageLabel.setForeground(m_foregroundColor);
			// A null message is shown as empty text.
			fMessageLabel.setText(fMessageText == null ? "" : fMessageText); //$NON-NLS-1$
			fMessageLabel.setImage(fMessageImage);
			fMessageLabel.setBackground(m_backgroundColor);
			setBackground(m_backgroundColor);
		}
	}
	
	/*
	 * @see org.eclipse.core.runtime.IProgressMonitor#worked(int)
	 */
	public void worked(int work) {
		// Forwards to internalWorked, which ignores the value.
		internalWorked(work);
	}
	
}
