package de.jallezo.xml.field;

import java.util.ArrayList;
import java.util.List;

/**
 * The text of one field, with the places in the source xml its pieces came from.
 */
public class FieldText {
	/**
	 * Text of all pieces and separators, in the order they were appended.
	 */
	private StringBuffer m_text = new StringBuffer();

	// int[] {start in the text, start in the xml, length}
	private List m_pieces = new ArrayList();

	public String getText() {
		return m_text.toString();
	}

	/**
	 * Appends text; xmlStart is where it stands in the source, or -1 for text
	 * that is not in it (a separator).
	 */
	public void append(String text, int xmlStart) {
		// Separators get no piece, so getRange returns null for any start or end that falls inside
		// one.
		if (xmlStart >= 0)
			m_pieces.add(new int[] {m_text.length(), xmlStart, text.length()});
		m_text.append(text);
	}

	/**
	 * @return {start, end} in the source of the text from start to end, or null
	 * where either end lies outside the pieces taken from the source
	 */
	public int[] getRange(int start, int end) {
		int xmlStart = -1;
		int xmlEnd = -1;
		for (int i = 0; i < m_pieces.size(); i++) {
			int[] piece = (int[]) m_pieces.get(i);
			// Start must lie inside a piece and end may sit at a piece's end. For example, piece
			// {0, 10, 4} maps text 0..4 to xml 10..14.
			if (start >= piece[0] && start < piece[0] + piece[2])
				xmlStart = piece[1] + start - piece[0];
			if (end > piece[0] && end <= piece[0] + piece[2])
				xmlEnd = piece[1] + end - piece[0];
		}
		if (xmlStart == -1 || xmlEnd == -1)
			return null;
		return new int[] {xmlStart, xmlEnd};
	}
}
