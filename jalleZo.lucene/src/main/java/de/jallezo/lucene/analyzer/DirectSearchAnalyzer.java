package de.jallezo.lucene.analyzer;

import de.jallezo.lucene.index.sort.WeightTable;

/**
 * The DefaultAnalyzer on the direct search ("DS") weight table.
 */
public class DirectSearchAnalyzer extends DefaultAnalyzer {

	/**
	 * Adds nothing to DefaultAnalyzer; the weight table passed in decides the tokens.
	 */
	public DirectSearchAnalyzer(WeightTable weightTable) {
		super(weightTable);
	}
}
