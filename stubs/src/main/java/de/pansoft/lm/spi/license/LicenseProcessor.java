// Stand-in for the licence processor of pansoft's licence manager (de.pansoft.lm), which cannot be had.
// There is no licence server behind it: every check refuses, telling each listener the licence is not valid.
package de.pansoft.lm.spi.license;

import java.util.ArrayList;
import java.util.List;

public class LicenseProcessor {

	private List m_listeners = new ArrayList();

	public void addLicenseListener(LicenseListener listener) {
		m_listeners.add(listener);
	}

	public void removeLicenseListener(LicenseListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * Checks the licence and tells every listener the answer: always "not valid" here.
	 */
	public void processLicense(int mode) {
		for (int i = 0; i < m_listeners.size(); i++) {
			((LicenseListener) m_listeners.get(i)).licenseProcessed(false,
					"No licence server: this build carries a stand-in for the licence manager.");
		}
	}
}
