package jallezo.ui.core.service;

import java.util.ResourceBundle;

/**
 * Gives the product's resource bundles (an OSGi service the product registers).
 */
public interface BundleService {

	/**
	 * Callers get an implementation from the OSGi service registry, not by constructing one.
	 */
	public ResourceBundle getBundle(String name);
}
