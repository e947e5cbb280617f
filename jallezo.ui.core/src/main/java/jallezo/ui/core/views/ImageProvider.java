package jallezo.ui.core.views;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Gives the navigation images of the image registry of the plug-in registered as
 * "jalleZo.ui.application.UiPlugin".
 */
public class ImageProvider {
	private static ImageProvider instance;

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
		BundleContext context = FrameworkUtil.getBundle(ImageProvider.class).getBundleContext();
		ServiceReference reference = context.getServiceReference("jalleZo.ui.application.UiPlugin");
		if (reference == null) {
			return null;
		}
		AbstractUIPlugin plugin = (AbstractUIPlugin) context.getService(reference);
		return plugin.getImageRegistry().get(key);
	}
}
