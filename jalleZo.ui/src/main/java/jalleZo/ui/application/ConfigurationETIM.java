/*
 * Configuration returning the detail view's search fields, HEADWORD_ADVANCED and FULL_TEXT, as one
 * shared array.
 */
package jalleZo.ui.application;

import jallezo.ui.core.configuration.Configuration;

public class ConfigurationETIM implements Configuration {

	private	String[]	detailViewSearchFields = {"HEADWORD_ADVANCED", "FULL_TEXT"};

	public String[] getDetailViewSearchFields() {
		return detailViewSearchFields ;
	}

}
