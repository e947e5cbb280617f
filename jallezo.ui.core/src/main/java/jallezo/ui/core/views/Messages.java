/*
 * Looks up the product's strings in one resource bundle, obtained from the BundleService OSGi
 * service and cached statically. A missing bundle or key yields the key wrapped in exclamation
 * marks, e.g. "!IndexView.headword!", so a missing text shows on screen instead of throwing. Until
 * a bundle is found, the lookup is tried again on each call.
 */
package jallezo.ui.core.views;

import jallezo.ui.core.service.BundleService;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * The product's strings, from the bundle "jalleZo.ui.messages" of the BundleService.
 */
public class Messages {

	private static final String BUNDLE_NAME = "jalleZo.ui.messages";
	private static ResourceBundle m_resourceBundle;

	private Messages() {
	}

	public static String getString(String key) {
		ResourceBundle rb = getResourceBundle();
		if (rb == null) {
			return '!' + key + '!';
		}
		try {
			return rb.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String getString(String key, Object[] arguments) {
		// The arguments fill MessageFormat placeholders such as {0}; a missing key's marker string
		// is formatted as it stands.
		return MessageFormat.format(getString(key), arguments);
	}

	private static ResourceBundle getResourceBundle() {
		if (m_resourceBundle == null) {
			Bundle bundle = FrameworkUtil.getBundle(Messages.class);
			BundleContext context = (bundle == null) ? null : bundle.getBundleContext();
			if (context == null) {
				return null;
			}
			ServiceReference reference = context.getServiceReference(BundleService.class.getName());
			if (reference != null) {
				m_resourceBundle = ((BundleService) context.getService(reference)).getBundle(BUNDLE_NAME);
			}
		}
		return m_resourceBundle;
	}
}
