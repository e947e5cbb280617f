package jalleZo.licenseManager;

import jalleZo.licenseManager.keyprovider.LKProvider;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Registers the LKProvider service that gives the key the index was built with
 * (the "lucene.key" setting).
 */
public class Activator implements BundleActivator {

	public void start(BundleContext context) throws Exception {
		// Registered under the interface name with no properties, so lookups go by LKProvider
		// alone.
		context.registerService(LKProvider.class.getName(), new LKProvider() {
			public String getKey() {
				// Without the lucene.key system property the key is "0".
				return System.getProperty("lucene.key", "0");
			}
		}, null);
	}

	public void stop(BundleContext context) throws Exception {
	}
}
