package de.jallezo.lucene.analyzer;

import de.jallezo.lucene.index.sort.WeightTable;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.Tokenizer;

/**
 * Tokenizer whose tokens are runs of token chars, each char replaced by its
 * alphabetic weight in the WeightTable (a char missing from the table is kept).
 * Offsets are positions in the input.
 */
public abstract class JalleZoTokenizer extends Tokenizer {
	private WeightTable m_weightTable;

	/**
	 * Counts chars read over the whole input and persists across next() calls, so offsets stay
	 * absolute.
	 */
	private int m_offset = 0;

	public JalleZoTokenizer(Reader in, WeightTable weightTable) {
		super(in);
		m_weightTable = weightTable;
	}

	protected abstract boolean isTokenChar(char c);

	public Token next() throws IOException {
		StringBuffer text = new StringBuffer();
		int start = -1;
		int c;
		while ((c = input.read()) != -1) {
			// Incremented before the test, so m_offset - 1 is the index of c; in "ab cd" the 'c'
			// is read fourth and gets start 3.
			m_offset++;
			if (isTokenChar((char) c)) {
				if (start == -1)
					start = m_offset - 1;
				WeightTable.Weight weight = m_weightTable.getWeight((char) c);
				if (weight == null)
					text.append((char) c);
				else
					text.append(weight.getAlphabeticWeight());
			} else if (start != -1) {
				// The end excludes the separator just read: "ab cd" yields 0..2, then 3..5 at end
				// of input.
				return new Token(text.toString(), start, m_offset - 1);
			}
		}
		if (start == -1)
			return null;
		return new Token(text.toString(), start, m_offset);
	}
}
