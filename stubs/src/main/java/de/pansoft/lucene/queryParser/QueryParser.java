// Stand-in for pansoft's query parser (de.pansoft.lucene.queryParser.QueryParser):
// hands on to Lucene 1.4.3's own org.apache.lucene.queryParser.QueryParser.
package de.pansoft.lucene.queryParser;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.Query;

public class QueryParser {
	private org.apache.lucene.queryParser.QueryParser m_parser;

	public QueryParser(String field, Analyzer analyzer) {
		m_parser = new org.apache.lucene.queryParser.QueryParser(field, analyzer);
	}

	public Query parse(String query) throws ParseException {
		try {
			return m_parser.parse(query);
		} catch (org.apache.lucene.queryParser.ParseException e) {
			throw new ParseException(e.getMessage());
		}
	}
}
