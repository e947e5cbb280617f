/*
 * OSGi bundle activator whose start keeps the bundle context, reads a key from the registered
 * LKProvider service, sets PLUGIN_ID to the bundle's symbolic name and loads the useFuzzySearch
 * preference. The static getters return null or false until start has run.
 */
package de.jallezo.lucene;

import jalleZo.licenseManager.keyprovider.LKProvider;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator implements BundleActivator {

	public static String PLUGIN_ID = "jalleZo.lucene";
	private static BundleContext bundleContext;
	private static String luceneKey;
	private static boolean useFuzzySearch;

	public static BundleContext getBundleContext() {
		return bundleContext;
	}

	public void start(BundleContext context) throws Exception {
		bundleContext = context;
		
		ServiceReference serviceReference = context.getServiceReference(LKProvider.class.getName());
		LKProvider keyProvider = (LKProvider) context.getService(serviceReference);
		luceneKey = keyProvider.getKey();
		
		// This is set before the preference lookup below, so the flag is read under the bundle's
		// real name and not the literal default.
		PLUGIN_ID = bundleContext.getBundle().getSymbolicName();
		
		useFuzzySearch = Platform.getPreferencesService().getBoolean(PLUGIN_ID,"useFuzzySearch", false, null);
	}

	public void stop(BundleContext context) throws Exception {
	}

	public static String getLuceneKey() {
		return luceneKey;
	}

	public static boolean useFuzzySearch() {
		return useFuzzySearch;
	}
}
