/*
 * Supplies the workbench with a custom status line and recolored view stacks.
 * createStatusLineManager hands out a JalleZoStatusLineManager, and createStatusLineControl builds
 * that manager's own control, falling back to the inherited control for other managers. Standalone
 * views get a tabbed stack whose folder uses one theme gradient for every activation state, while
 * regular views keep the inherited presentation. Both kinds paint their outer control with the
 * theme's inactive-tab start color.
 */
package jalleZo.ui.presentation;

import jalleZo.ui.application.UiPlugin;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.internal.presentations.defaultpresentation.DefaultTabFolder;
import org.eclipse.ui.internal.presentations.defaultpresentation.DefaultTabFolderColors;
import org.eclipse.ui.internal.presentations.util.PresentablePartFolder;
import org.eclipse.ui.internal.presentations.util.StandardViewSystemMenu;
import org.eclipse.ui.internal.presentations.util.TabbedStackPresentation;
import org.eclipse.ui.presentations.IStackPresentationSite;
import org.eclipse.ui.presentations.StackPresentation;
import org.eclipse.ui.presentations.WorkbenchPresentationFactory;
import org.eclipse.ui.themes.IThemeManager;

public class JalleZoPresentationFactory extends WorkbenchPresentationFactory {

	public IStatusLineManager createStatusLineManager() {
		return new JalleZoStatusLineManager();
	}

	@Override
	public Control createStatusLineControl(IStatusLineManager statusLine, Composite parent) {
		Control statusLineControl = null;
		// Only the project's own manager builds its control here, with a bordered style.
		if (statusLine instanceof JalleZoStatusLineManager) {
			JalleZoStatusLineManager slm = (JalleZoStatusLineManager) statusLine;
			statusLineControl = slm.createControl(parent, SWT.BORDER);
		}

		// Also covers a null result from createControl, so that case falls back to the inherited
		// control too.
		if (statusLineControl == null)
			statusLineControl = super.createStatusLineControl(statusLine, parent);

		return statusLineControl;
	}

	public StackPresentation createStandaloneViewPresentation(Composite parent, IStackPresentationSite site, boolean showTitle) {
		// Minimize and maximize buttons are offered only when the site supports those states.
		DefaultTabFolder folder = new DefaultTabFolder(parent, SWT.BORDER, site.supportsState(IStackPresentationSite.STATE_MINIMIZED), site.supportsState(IStackPresentationSite.STATE_MAXIMIZED));
	      IThemeManager themeManager=UiPlugin.getDefault().getWorkbench().getThemeManager();
	      // Each key is looked up in the current theme's color registry when the presentation is
	      // created.
	      Color standaloneBackgroundStart = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.STANDALONEVIEW_BACKGROUND_START");
	      Color standaloneBackgroundEnd = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.STANDALONEVIEW_BACKGROUND_END");
	      Color standaloneForeground = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.STANDALONEVIEW_FOREGROUND");
	      Color inactiveBackground = themeManager.getCurrentTheme().getColorRegistry().get("org.eclipse.ui.workbench.INACTIVE_TAB_BG_START"); 
	      // the same gradient is used for every activation state
	      folder.setColors(new DefaultTabFolderColors(standaloneForeground, new Color[]{standaloneBackgroundStart, standaloneBackgroundEnd}, new int[]{50}, true),StackPresentation.AS_ACTIVE_FOCUS);
	      // The single percentage 50 puts the meeting point of the start and end colors halfway,
	      // and the trailing true makes the gradient vertical.
	      folder.setColors(new DefaultTabFolderColors(standaloneForeground, new Color[]{standaloneBackgroundStart, standaloneBackgroundEnd}, new int[]{50}, true),StackPresentation.AS_ACTIVE_NOFOCUS);
	      folder.setColors(new DefaultTabFolderColors(standaloneForeground, new Color[]{standaloneBackgroundStart, standaloneBackgroundEnd}, new int[]{50}, true),StackPresentation.AS_INACTIVE);
		PresentablePartFolder partFolder = new PresentablePartFolder(folder);
		// Tabs that are not selected show neither a close button nor an image.
		folder.setUnselectedCloseVisible(false);
		folder.setUnselectedImageVisible(false);
		// StandardViewSystemMenu gives the stack the standard view menu, bound to the same site.
		TabbedStackPresentation result = new TabbedStackPresentation(site, partFolder, new StandardViewSystemMenu(site));
		// This is the same background that createViewPresentation gives regular view stacks.
		result.getControl().setBackground(inactiveBackground);
		return result;
	}
	
	@Override
	public StackPresentation createViewPresentation(Composite parent, IStackPresentationSite site) {
		// The inherited presentation is kept, and only its control's background is changed
		// afterwards.
		StackPresentation result = super.createViewPresentation(parent, site);
	      IThemeManager themeManager=UiPlugin.getDefault().getWorkbench().getThemeManager();
	      Color inactiveBackground = themeManager.getCurrentTheme().getColorRegistry().get("org.eclipse.ui.workbench.INACTIVE_TAB_BG_START"); 
	      Control control = result.getControl();
	      control.setBackground(inactiveBackground);
		return result;
	}

}
