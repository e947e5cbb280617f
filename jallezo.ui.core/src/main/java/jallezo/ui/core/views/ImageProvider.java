/*
 * Finds the image registry of a plug-in published as an OSGi service under a fixed name and looks
 * up the two navigation arrow images in it. The singleton and the registry are both created on
 * first use. While the bundle, its context or the service is missing, lookups return null and are
 * retried on the next call, since nothing is cached then.
 */
package jallezo.ui.core.views;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Gives the navigation images of the image registry of the plug-in registered as
 * "jalleZo.ui.application.UiPlugin".
 */
public class ImageProvider {
	private static ImageProvider instance;
	private ImageRegistry m_imageRegistry;

	public static ImageProvider getInstance() {
		if (instance == null) {
			instance = new ImageProvider();
		}
		return instance;
	}

	public Image getUpImage() {
		return getImage("actions.navigation.previousdocument.small.enabled");
	}

	public Image getDownImage() {
		return getImage("actions.navigation.nextdocument.small.enabled");
	}

	private Image getImage(String key) {
		ImageRegistry registry = getImageRegistry();
		// A null image is returned when no registry can be found yet.
		return (registry == null) ? null : registry.get(key);
	}

	/**
	 * @return the image registry of the jalleZo.ui plug-in (null outside the running program)
	 */
	public ImageRegistry getImageRegistry() {
		if (m_imageRegistry == null) {
			Bundle bundle = FrameworkUtil.getBundle(ImageProvider.class);
			BundleContext context = (bundle == null) ? null : bundle.getBundleContext();
			if (context == null) {
				return null;
			}
			ServiceReference reference = context.getServiceReference("jalleZo.ui.application.UiPlugin");
			if (reference == null) {
				return null;
			}
			// The service object is cast to AbstractUIPlugin, so it must be of that type.
			m_imageRegistry = ((AbstractUIPlugin) context.getService(reference)).getImageRegistry();
		}
		return m_imageRegistry;
	}
}
