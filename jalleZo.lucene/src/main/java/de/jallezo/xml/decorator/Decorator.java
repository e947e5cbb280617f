/*
 * Contract for inserting tag pairs around decorated spans of XML.
 */
package de.jallezo.xml.decorator;

import java.util.List;

public interface Decorator {

	String decorate(final String xml, final List decorations,
			final boolean useIndex);

}
