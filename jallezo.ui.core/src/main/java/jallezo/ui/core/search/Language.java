package jallezo.ui.core.search;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.FrameworkUtil;

/**
 * One of the dictionary's two languages, with the image its entries are shown with.
 */
public class Language {

	private String m_name;
	private String m_imagePath;
	private Image m_image;

	public Language(String name, String imagePath) {
		m_name = name;
		m_imagePath = imagePath;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * Loaded from the bundle on the first call and kept, so all rows of this language share one
	 * Image.
	 */
	public Image getImage() {
		if (m_image == null) {
			URL url = FrameworkUtil.getBundle(Language.class).getEntry(m_imagePath);
			m_image = ImageDescriptor.createFromURL(url).createImage();
		}
		return m_image;
	}
}
