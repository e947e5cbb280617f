package jallezo.ui.core.views;

import jallezo.ui.core.search.Language;

/**
 * A view that shows the entries of the languages set visible.
 */
public interface MultiLanguageView {

	/**
	 * Shared constants, so a language can be compared by identity, as the tests do with
	 * assertSame.
	 */
	public static final Language LANGUAGE_1 = new Language("italiano", "icons/language1_16_16.gif");

	public static final Language LANGUAGE_2 = new Language("forestierismi", "icons/language2_16_16.gif");

	public void setVisible(Language language);

	public void setInvisible(Language language);
}
