package de.jallezo.xml.parser;

import de.jallezo.xml.field.FieldText;
import de.jallezo.xml.field.builder.FieldBuilder;
import de.jallezo.xml.field.builder.FieldBuilderFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Parses entry xml into field texts. The xml is fed to a FieldBuilder whole and in
 * order: text under the path of its element (ENTRY/DEF/I), attribute values under
 * the path of the attribute (ENTRY/@ID), markup under null; an end tag comes with
 * the depth of the element it closes as gap.
 */
public class FieldParser {
	private FieldBuilderFactory m_fieldBuilderFactory;

	FieldParser(FieldBuilderFactory fieldBuilderFactory) {
		m_fieldBuilderFactory = fieldBuilderFactory;
	}

	/**
	 * @return Map field name to FieldText, for the fields with text
	 */
	public Map getFieldTexts(String xml) {
		FieldBuilder fieldBuilder = m_fieldBuilderFactory.getFieldBuilder();
		parse(xml, fieldBuilder);
		return fieldBuilder.getFieldTexts();
	}

	public FieldText getFieldText(String xml, String field) {
		FieldBuilder fieldBuilder = m_fieldBuilderFactory.getFieldBuilder(field);
		if (fieldBuilder == null)
			return null;
		parse(xml, fieldBuilder);
		return (FieldText) fieldBuilder.getFieldTexts().get(field);
	}

	private void parse(String xml, FieldBuilder fieldBuilder) {
		List path = new ArrayList();
		int pos = 0;
		while (pos < xml.length()) {
			// Text runs up to the next '<', or to the end of the xml.
			int end = xml.indexOf('<', pos);
			if (end != pos) {
				if (end == -1)
					end = xml.length();
				fieldBuilder.process(toPath(path), xml.substring(pos, end), 0);
				pos = end;
				continue;
			}
			// The tag runs through the next '>'.
			end = xml.indexOf('>', pos) + 1;
			String tag = xml.substring(pos, end);
			pos = end;
			if (tag.startsWith("</")) {
				// The gap is the closing element's depth, taken before it leaves the path.
				fieldBuilder.process(null, tag, path.size());
				path.remove(path.size() - 1);
				continue;
			}
			int nameEnd = 1;
			// The name ends at whitespace, '/' or '>'.
			while (nameEnd < tag.length() && " \t\r\n/>".indexOf(tag.charAt(nameEnd)) == -1)
				nameEnd++;
			path.add(tag.substring(1, nameEnd));
			int last = 0;
			int quote = tag.indexOf('"');
			// Only double-quoted values count. The markup around each value goes under null, so
			// the pieces add up to the whole tag. For example, <ENTRY ID="e01"> is fed as <ENTRY
			// ID=", then e01 under ENTRY/@ID, then ">.
			while (quote != -1) {
				int equals = tag.lastIndexOf('=', quote);
				// The attribute name is what stands between the last space before '=' and the '='.
				String attribute = tag.substring(tag.lastIndexOf(' ', equals) + 1, equals).trim();
				int endQuote = tag.indexOf('"', quote + 1);
				fieldBuilder.process(null, tag.substring(last, quote + 1), 0);
				fieldBuilder.process(toPath(path) + "/@" + attribute, tag.substring(quote + 1, endQuote), 0);
				last = endQuote;
				quote = tag.indexOf('"', endQuote + 1);
			}
			// A self-closing tag also closes its element, at its own depth.
			if (tag.endsWith("/>")) {
				fieldBuilder.process(null, tag.substring(last), path.size());
				path.remove(path.size() - 1);
			} else
				fieldBuilder.process(null, tag.substring(last), 0);
		}
	}

	/**
	 * For example, [ENTRY, DEF, I] becomes ENTRY/DEF/I.
	 */
	private String toPath(List path) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < path.size(); i++) {
			if (i > 0)
				sb.append('/');
			sb.append(path.get(i));
		}
		return sb.toString();
	}
}
