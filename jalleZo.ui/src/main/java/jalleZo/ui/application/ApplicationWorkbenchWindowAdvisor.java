/*
 * Shapes each workbench window before it opens: the menu bar and status line are shown and the
 * cool bar is hidden, and createActionBarAdvisor hands the window's action bars to
 * ApplicationActionBarAdvisor.
 */
package jalleZo.ui.application;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}

	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setShowMenuBar(true);
		// With the cool bar hidden, no window-level toolbar appears.
		configurer.setShowCoolBar(false);
		configurer.setShowStatusLine(true);
	}
}
