package jallezo.ui.core.configuration;

/**
 * The product's settings (an OSGi service the product registers).
 */
public interface Configuration {

	/**
	 * @return the query fields whose hits the Detail view highlights
	 */
	public String[] getDetailViewSearchFields();
}
