package de.jallezo.lucene.analyzer;

import de.jallezo.lucene.index.sort.WeightTable;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

/**
 * Analyzer, der JalleZoTokenizer verwendet. Neben Buchstaben und Ziffern gelten
 * auch einige Sonderzeichen und kombinierende diakritische Zeichen (ab U+0300)
 * als Teil eines Tokens.
 */
public class DefaultAnalyzer extends Analyzer {
	private WeightTable m_weightTable;

	public static class DefaultTokenizer extends JalleZoTokenizer {

		private boolean visitedSeperator;

		public DefaultTokenizer(Reader in, WeightTable weightTable) {
			super(in, weightTable);
		}

		/**
		 * Besides classifying c, this has a side effect: seeing 182 marks the current token for
		 * next().
		 */
		protected boolean isTokenChar(char c) {
			if (c == 182)
				visitedSeperator = true;
			// 160 (no-break space) counts as a token character, so words joined by it stay one
			// token. The combining accents keep decomposed letters whole.
			return Character.isLetterOrDigit(c) || c == 182 || c == 160
					|| c == 183 // Mittelpunkt (Script)
					|| c == 768 // gravis
					|| c == 769 // akut
					|| c == 772 // Makron
					|| c == 774 // Breve
			;
		}

		// Ein Token nach dem Trennzeichen (182) bekommt einen großen Positionsabstand
		public Token next() throws IOException {
			// The flag is cleared before every token, so only a 182 read within this token's
			// characters raises the gap.
			visitedSeperator = false;
			Token token = super.next();
			// A gap of 1000 positions keeps phrase and proximity queries from matching across the
			// separator. The null check covers the end of the stream.
			if (visitedSeperator && token != null)
				token.setPositionIncrement(1000);
			return token;
		}

	}

	public DefaultAnalyzer(WeightTable weightTable) {
		this.m_weightTable = weightTable;
	}

	public TokenStream tokenStream(String fieldName, Reader reader) {
		return new DefaultTokenizer(reader, m_weightTable);
	}

}
