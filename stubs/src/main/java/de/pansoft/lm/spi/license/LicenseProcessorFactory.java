// Stand-in for the factory of pansoft's licence manager (de.pansoft.lm), which cannot be had.
// The processor it gives always refuses the licence.
package de.pansoft.lm.spi.license;

public class LicenseProcessorFactory {

	private static LicenseProcessorFactory m_instance = new LicenseProcessorFactory();

	public static LicenseProcessorFactory getInstance() {
		return m_instance;
	}

	public LicenseProcessor getLicenseProcessor() {
		return new LicenseProcessor();
	}
}
