// Stand-in for the listener type of pansoft's licence manager (de.pansoft.lm), which cannot be had.
package de.pansoft.lm.spi.license;

/**
 * Told the answer of a licence check.
 */
public interface LicenseListener {

	/**
	 * @param valid
	 *            whether the licence is valid
	 * @param reason
	 *            why it is not (null when valid)
	 */
	public void licenseProcessed(boolean valid, String reason);
}
