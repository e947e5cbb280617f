/*
 * Checks the xml helpers: the decorator splits a tag that crosses element borders so the result
 * stays nested, and the field parser applies fields.txt. The parser tests cover includes,
 * excludes, separators, and the mapping of field text positions back to the xml. A config folder
 * without fields.txt must fail when the factory is built.
 */
package de.jallezo.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.jallezo.xml.decorator.Decoration;
import de.jallezo.xml.decorator.DecoratorFactory;
import de.jallezo.xml.field.FieldText;
import de.jallezo.xml.parser.FieldParser;
import de.jallezo.xml.parser.FieldParserFactory;

import java.io.File;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class XmlTest {

	private String decorate(String xml, String from, String to) {
		Decoration decoration = new Decoration();
		decoration.setStart(xml.indexOf(from));
		// The decoration runs from the first occurrence of from to just past the first occurrence
		// of to.
		decoration.setEnd(xml.indexOf(to) + to.length());
		decoration.setTag("HL");
		List list = new ArrayList();
		list.add(decoration);
		return DecoratorFactory.getInstance().getDecorator().decorate(xml, list, false);
	}

	@Test
	public void decorationAcrossNestedTagsKeepsTheXmlWellFormed() {
		String xml = "<P>ab<B>cd</B>ef</P>";
		// The span b..c crosses the B start tag, so it is split into one HL before B and one
		// inside it.
		assertEquals("<P>a<HL>b</HL><B><HL>c</HL>d</B>ef</P>", decorate(xml, "b<B>", "c"));
		assertEquals("<P>ab<B>c<HL>d</HL></B><HL>e</HL>f</P>", decorate(xml, "d</B>", "e"));
		// When the span holds the whole B element, one HL encloses it.
		assertEquals("<P>a<HL>b<B>cd</B>e</HL>f</P>", decorate(xml, "b<B>", "</B>e"));
		// a decoration that starts where a tag opens takes the tag in
		assertEquals("<P><HL><B>cd</B>e</HL>f</P>", decorate("<P><B>cd</B>ef</P>", "cd", "</B>e"));
	}

	@Test
	public void fieldConfigurationIncludesExcludesAndSeparates() {
		String xml = "<ENTRY ID=\"e01\" LANG=\"1\"><HW>casa</HW><TYPE>sostantivo</TYPE><ETIM>latino <I>ca</I>sa</ETIM>"
				+ "<DAT>1250</DAT><DEF>uno</DEF><DEF>due</DEF></ENTRY>";
		FieldParser parser = new FieldParserFactory(null).getFieldParser();
		Map fieldTexts = parser.getFieldTexts(xml);

		assertEquals("e01", ((FieldText) fieldTexts.get("ID")).getText());
		assertEquals("1250", ((FieldText) fieldTexts.get("DATATION")).getText());
		// ETIM/I is excluded from ETIMOLOGY
		assertEquals("latino sa", ((FieldText) fieldTexts.get("ETIMOLOGY")).getText());
		// one separator between included elements, none within one (the nested I)
		FieldText fullText = parser.getFieldText(xml, "FULL_TEXT");
		assertEquals("casa ¶ latino casa ¶ uno ¶ due", fullText.getText());
		assertEquals(fullText.getText(), ((FieldText) fieldTexts.get("FULL_TEXT")).getText());

		// ranges go back to the xml, across the nested tag
		int casa = fullText.getText().indexOf("casa", 5);
		// The end maps to just after "sa", although </I> stands between the two pieces in the xml.
		assertArrayEquals(new int[] {xml.indexOf("ca</I>"), xml.indexOf("sa</ETIM>") + 2}, fullText.getRange(casa, casa + 4));
		// Six chars reach into the " ¶ " separator, which was not taken from the xml, so there is
		// no range.
		assertNull(fullText.getRange(casa, casa + 6));
		// Null either because the field has no builder or because this entry has no text for it.
		assertNull(parser.getFieldText(xml, "NOMENCLATURE"));
	}

	@Test(expected = UncheckedIOException.class)
	public void configFolderWithoutTheFieldConfigurationIsAnError() {
		// FieldBuilderLoader opens target/fields.txt in the constructor; the missing file's
		// IOException comes back wrapped as UncheckedIOException.
		new FieldParserFactory(new File("target"));
	}
}
