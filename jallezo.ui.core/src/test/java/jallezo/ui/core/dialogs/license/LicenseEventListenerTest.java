/*
 * Checks that LicenseEventListener lets the program go on only after it is told of a valid
 * licence. A new listener refuses, one refused by the processor still refuses, and one told valid
 * proceeds.
 */
package jallezo.ui.core.dialogs.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.pansoft.lm.spi.license.LicenseProcessor;
import de.pansoft.lm.spi.license.LicenseProcessorFactory;

import org.junit.Test;

/**
 * The licence check as ApplicationWorkbenchAdvisor.postStartup runs it, without a display (so no
 * dialog is opened).
 */
public class LicenseEventListenerTest {

	@Test
	public void theProgramGoesOnOnlyAfterAValidLicence() {
		LicenseProcessor lp = LicenseProcessorFactory.getInstance().getLicenseProcessor();
		LicenseEventListener lel = new LicenseEventListener(null);
		assertFalse(lel.procede());
		lp.addLicenseListener(lel);
		// The stub processor always answers not valid.
		lp.processLicense(1);
		lp.removeLicenseListener(lel);
		assertFalse(lel.procede());

		LicenseEventListener valid = new LicenseEventListener(null);
		valid.licenseProcessed(true, null);
		assertTrue(valid.procede());
	}
}
