/*
 * Analyzer that tokenizes every field the same way, using the nested tokenizer over one weight
 * table. Tokens keep letters, digits and chars 182, 160 and 183; unlike DefaultAnalyzer's
 * tokenizer, the combining marks 768 to 774 split tokens here.
 */
package de.jallezo.lucene.analyzer;

import de.jallezo.lucene.index.sort.WeightTable;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

public class TreePathAnalyzer extends Analyzer {
	private WeightTable m_weightTable;

	public static class DefaultTokenizer extends JalleZoTokenizer {

		private boolean visitedSeperator;
		
		public DefaultTokenizer(Reader in, WeightTable weightTable) {
			super(in,weightTable);
		}

		protected boolean isTokenChar(char c) {
			if (c == 182)
				visitedSeperator = true;
			return Character.isLetterOrDigit(c) || c == 182 || c == 160
					|| c == 183; // Mittelpunkt
		}
		public Token next() throws IOException {
			// The flag is reset for each token, so only a char 182 seen by isTokenChar during this
			// call moves the token 1000 positions on, which keeps phrase queries from matching
			// across the separator.
			visitedSeperator = false;
			Token token = super.next();
			if (visitedSeperator)
				token.setPositionIncrement(1000);
			return token;
		}
	}

	public TreePathAnalyzer(WeightTable weightTable) {
		this.m_weightTable = weightTable;
	}

	public TokenStream tokenStream(String fieldName, Reader reader) {
		return new DefaultTokenizer(reader, m_weightTable);
	}

}
