package de.jallezo.xml.field.builder;

import java.util.Map;

/**
 * A FieldBuilder constructs Strings.
 * The construction of Strings depends on its configuration.
 * Following methods should be called during the lifetime of this interface:
 * <ul>
 *  <li><strong>process(String, String, int)</strong> where Strings to parse are fed
 *  <li><strong>getFieldTexts()</strong> retrieves the constructed Strings
 * </ul>
 *
 * @see de.jallezo.xml.field.builder.FieldBuilderFactory
 * @see #process
 * @see #getFieldTexts
 *
 */
public interface FieldBuilder {
	/**
	 * Feed a String, which should be used for construction
	 * @param name Specifies the name of this String
	 * @param text is the feeded String
	 * @param gap is the positionIncrementGap before that String
	 */
	public void process(final String name, final String text, int gap);

	/**
	 * Returns the Strings built from everything passed to process, so it belongs after the last
	 * process call.
	 */
	public Map getFieldTexts();
}
