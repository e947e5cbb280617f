/*
 * Configures the workbench. It names the initial perspective and gives each window an
 * ApplicationWorkbenchWindowAdvisor. After startup it runs a license check whose listener decides
 * whether the display stays open.
 */
package jalleZo.ui.application;

import de.pansoft.lm.spi.license.LicenseProcessor;
import de.pansoft.lm.spi.license.LicenseProcessorFactory;

import jallezo.ui.core.dialogs.license.LicenseEventListener;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor
{

	private static final String PERSPECTIVE_ID = "jalleZo.ui.perspective";

	public ApplicationWorkbenchAdvisor() {
		super();
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			final IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}

	/**
	 * The listener is attached only around processLicense(1) and removed right afterwards. If its
	 * procede() then returns false, the workbench display is closed.
	 */
	public void postStartup() {
		final Display display = PlatformUI.getWorkbench().getDisplay();
		final LicenseProcessor lp = LicenseProcessorFactory.getInstance().getLicenseProcessor();
		final LicenseEventListener lel = new LicenseEventListener(display);
		lp.addLicenseListener(lel);
		lp.processLicense(1);
		lp.removeLicenseListener(lel);
		if(!lel.procede()) display.close();
		
	}
}
