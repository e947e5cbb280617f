package de.jallezo.xml.field.builder.impl;

import de.jallezo.xml.field.FieldText;
import de.jallezo.xml.field.builder.FieldBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the field texts from the xml fed in order (see FieldParser). Within a
 * field, the separator stands between the texts of two elements its include
 * takes, that is where an element no deeper than the include was closed between them.
 */
public class FieldBuilderImpl implements FieldBuilder {
	private FieldHandler[] m_fieldHandlers;

	private char[] m_separators;

	private String[] m_fields;

	private boolean m_maintainPositions;

	private FieldText[] m_fieldTexts;

	// per field: depth of the outermost element closed since its last text, 0 for none
	private int[] m_closed;

	private int m_position = 0;

	public FieldBuilderImpl(FieldHandler[] fieldHandlers, char[] separators, String[] fields, boolean maintainPositions) {
		m_fieldHandlers = fieldHandlers;
		m_separators = separators;
		m_fields = fields;
		m_maintainPositions = maintainPositions;
		m_fieldTexts = new FieldText[fields.length];
		m_closed = new int[fields.length];
	}

	public void process(final String name, final String text, int gap) {
		for (int i = 0; i < m_fields.length; i++) {
			// Keeps the smallest nonzero gap, which is the shallowest element closed since this
			// field last took text.
			if (gap != 0 && (m_closed[i] == 0 || gap < m_closed[i]))
				m_closed[i] = gap;
			int depth = name == null ? 0 : m_fieldHandlers[i].match(name);
			// Markup (null name) and empty text never reach a field, but their length still moves
			// m_position below.
			if (depth == 0 || text.length() == 0)
				continue;
			// The first text of a field gets no separator.
			if (m_fieldTexts[i] == null)
				m_fieldTexts[i] = new FieldText();
			else if (m_closed[i] != 0 && m_closed[i] <= depth)
				m_fieldTexts[i].append(" " + m_separators[i] + " ", -1);
			m_closed[i] = 0;
			// With positions kept, a piece points into the xml as fed; otherwise it points at its
			// own place in the field text.
			m_fieldTexts[i].append(text, m_maintainPositions ? m_position : m_fieldTexts[i].getText().length());
		}
		// Every call advances the position, markup included, so m_position stays an xml offset
		// only while the parser feeds the whole xml in order.
		m_position += text.length();
	}

	public Map getFieldTexts() {
		Map map = new HashMap();
		for (int i = 0; i < m_fields.length; i++) {
			if (m_fieldTexts[i] != null)
				map.put(m_fields[i], m_fieldTexts[i]);
		}
		return map;
	}
}
