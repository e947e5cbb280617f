/*
 * Marks where a query built from a parameter map matches an XML document, by turning each match
 * into a decoration tagged "HL" and passing the decorations to a decorator. highlight generates
 * the query, splits the XML into field texts and walks the query tree through the overloaded
 * findHighlights methods. Each of these analyzes the field text again with the analyzer that built
 * the query and compares the tokens with the query terms. Phrase matches use the recursive
 * findTokens to find the remaining terms. Every caller shares the analyzer and query generator of
 * one instance, and getInstance replaces them on each call.
 */
package de.jallezo.lucene.highlighting;

import de.jallezo.lucene.analyzer.AdvancedSearchAnalyzer;
import de.jallezo.lucene.index.sort.WeightTable;
import de.jallezo.lucene.query.QueryGenerator;
import de.jallezo.xml.decorator.Decoration;
import de.jallezo.xml.decorator.DecoratorFactory;
import de.jallezo.xml.field.FieldText;
import de.jallezo.xml.parser.FieldParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.search.WildcardTermEnum;

public class Highlighter {
	/**
	 * The one shared instance; each getInstance call replaces its analyzer and query generator, so
	 * all callers see the same ones.
	 */
	private static final Highlighter instance = new Highlighter();
	private Analyzer m_analyzer;
	private QueryGenerator m_queryGenerator;
	
	/**
	 * Builds a new analyzer from the "NL" and "AC" weight tables on each call and installs it
	 * before returning the instance.
	 */
	public static Highlighter getInstance() {
		WeightTable weightTable = WeightTable.getInstance("NL");
        WeightTable weightTableAC = WeightTable.getInstance("AC");
        Analyzer analyzer = new AdvancedSearchAnalyzer(weightTable, weightTableAC);
        
        instance.setAnalyzer(analyzer);
        return instance;
	}
	
	private FieldParserFactory fieldParserFactory = new FieldParserFactory(null);
	
	/**
	 * Also creates the QueryGenerator, so highlight needs this to have run at least once, or
	 * m_queryGenerator is still null.
	 */
	public void setAnalyzer(Analyzer analyzer) {
		m_queryGenerator = new QueryGenerator();
		m_analyzer = analyzer;
	}
	
	/**
	 * Returns the xml with highlight decorations added; if the map cannot be turned into a query,
	 * the xml comes back unchanged.
	 */
	public String highlight(String xml, Map<String,String> map) {
		try {
			Query query = m_queryGenerator.getQuery(false, false, map, m_analyzer);
			
			// Field texts are keyed by field name, which is how each query term finds the text to
			// scan.
			Map fieldTexts = fieldParserFactory.getFieldParser().getFieldTexts(xml);
			List list = new ArrayList<Decoration>();
			findHighlights(fieldTexts, query, list);

			return DecoratorFactory.getInstance().getDecorator().decorate(xml, list, true);
		} catch (ParseException e) {
			return xml;
		}
		
	}
	
	/**
	 * Dispatches on the concrete query type; any other query type adds no highlights.
	 */
	private void findHighlights(Map fieldTexts, Query query, List list) {
		if(query instanceof TermQuery)
			findHighlights(fieldTexts, (TermQuery)query, list);
		if(query instanceof BooleanQuery)
			findHighlights(fieldTexts, (BooleanQuery)query, list);
		if(query instanceof PhraseQuery)
			findHighlights(fieldTexts, (PhraseQuery)query, list);
		if(query instanceof PrefixQuery)
			findHighlights(fieldTexts, (PrefixQuery)query, list);
		if(query instanceof WildcardQuery)
			findHighlights(fieldTexts, (WildcardQuery)query, list);		
	}
	
	private void findHighlights(Map fieldTexts, TermQuery query, List list) {
		// Terms in the ID field are never highlighted.
		if(query.getTerm().field().equals("ID"))
			return;
		Term term = query.getTerm();
		FieldText fieldText = (FieldText)fieldTexts.get(term.field());
		if(fieldText != null) {
			String text = fieldText.getText();
			// The field text goes through the same analyzer as the query, so token text and term
			// text are compared in analyzed form.
			TokenStream tokenStream = m_analyzer.tokenStream(term.field(), new StringReader(text));
			Token token = null;
			try {
				while((token = tokenStream.next()) != null) {					
					if(token.termText().equals(term.text())) {
						// getRange turns the token's offsets in the field text into the start and
						// end of a decoration; a null range adds nothing.
						int[] range = fieldText.getRange(token.startOffset(), token.endOffset());
						if(range != null){
							Decoration d = new Decoration();
							d.setStart(range[0]);
							d.setEnd(range[1]);
							d.setTag("HL");
							list.add(d);
						}
					}
				}
			} catch (IOException e) {
				// A read error is printed and ends the scan of this field, but the decorations
				// found so far are kept.
				e.printStackTrace();
			} finally {
				try {
					tokenStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 
	}
	
	private void findHighlights(Map fieldTexts, WildcardQuery query, List list) {
		Term term = query.getTerm();
		FieldText fieldText = (FieldText)fieldTexts.get(term.field());
		if(fieldText != null) {			
			String text = fieldText.getText();
			TokenStream tokenStream = m_analyzer.tokenStream(term.field(), new StringReader(text));
			Token token = null;
			try {
				while((token = tokenStream.next()) != null) {					
					// Compares the analyzed token with the wildcard pattern, both from their first
					// character.
					if(WildcardTermEnum.wildcardEquals(term.text(), 0, token.termText(), 0)) {
						int[] range = fieldText.getRange(token.startOffset(), token.endOffset());
						if(range != null){
							Decoration d = new Decoration();
							d.setStart(range[0]);
							d.setEnd(range[1]);
							d.setTag("HL");
							list.add(d);
						}					
					}
				}
			} catch (IOException e) {
				e.printStackTrace();				
			} finally {
				try {
					tokenStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 
	}
	
	private void findHighlights(Map fieldTexts, PrefixQuery query, List list) {
		Term term = query.getPrefix();
		FieldText fieldText = (FieldText)fieldTexts.get(term.field());
		if(fieldText != null) {
			String text = fieldText.getText();
			TokenStream tokenStream = m_analyzer.tokenStream(term.field(), new StringReader(text));
			Token token = null;
			try {
				while((token = tokenStream.next()) != null) {					
					// Every token that begins with the prefix gets its own highlight.
					if(token.termText().startsWith(term.text())) {
						int[] range = fieldText.getRange(token.startOffset(), token.endOffset());
						if(range != null){
							Decoration d = new Decoration();
							d.setStart(range[0]);
							d.setEnd(range[1]);
							d.setTag("HL");
							list.add(d);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();				
			} finally {
				try {
					tokenStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 
	}
	
	private void findHighlights(Map fieldTexts, BooleanQuery query, List list) {
		BooleanClause[] clauses = query.getClauses(); 
		for(int i=0; i<clauses.length; i++) {
			// Prohibited clauses are skipped so that excluded terms are not marked; required and
			// optional clauses are searched alike.
			if(!clauses[i].prohibited)
				findHighlights(fieldTexts, clauses[i].query, list);
		}
	}
	
	/**
	 * Each occurrence of the phrase's first term is an anchor. If the other terms are found within
	 * the slop, one decoration spans from the smallest start offset to the largest end offset of
	 * all matched tokens.
	 */
	private void findHighlights(Map fieldTexts, PhraseQuery query, List list) {
		Term[] terms = query.getTerms();
		int[] positions = query.getPositions();
		int slop = query.getSlop();		
		if(terms.length > 0) {
			Term term = terms[0];
			String field = term.field();
			FieldText fieldText = (FieldText)fieldTexts.get(field);
			if(fieldText != null) {
				String text = fieldText.getText();
				TokenStream tokenStream = m_analyzer.tokenStream(field, new StringReader(text));
				Token token = null;
				try {
					int pos = 0;
					while((token = tokenStream.next()) != null) {						
						// Positions start at 1 by adding up increments, the same way findTokens
						// counts, so the two sets of positions can be compared.
						pos = pos+token.getPositionIncrement();
						if(token.termText().equals(term.text())) {							
							Token[] tokens = new Token[terms.length];
							tokens[0] = token;
							if(findTokens(text, field, terms, positions, slop, 0, pos, tokens)) {
								int start = token.startOffset();
								int end = token.endOffset();
								for(int i=1; i<tokens.length; i++) {
									if(tokens[i].startOffset() < start)										
										start = tokens[i].startOffset();
									if(tokens[i].endOffset() > end)										
										end = tokens[i].endOffset(); 
								} //for
								int[] range = fieldText.getRange(start, end);
								if(range != null){
									Decoration d = new Decoration();
									d.setStart(range[0]);
									d.setEnd(range[1]);
									d.setTag("HL");
									list.add(d);
								}
							} //if
						}
					}
				} catch (IOException e) {
					e.printStackTrace();					
				} finally {
					try {
						tokenStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} 
		}
	}
	
	/**
	 * Looks for terms[i+1] in a fresh pass over the whole text. It accepts a token whose position
	 * distance from the token matched for terms[i], at pos, differs from the query's gap by at
	 * most slop. It then recurses for the next term and tries later tokens when that fails.
	 */
	private boolean findTokens(String text, String field, Term[] terms, int[] positions, int slop, int i, int pos, Token[] tokens) {
		// i is the index of the last matched term; once it is the final term, every term has a
		// token.
		if(i+1 == terms.length) // found sequence
			return true;
		TokenStream tokenStream = m_analyzer.tokenStream(field, new StringReader(text));
		Token token = null;
		Term term = terms[i+1];
		try {
			int currPos = 0;
			while((token = tokenStream.next()) != null) {
				currPos = currPos + token.getPositionIncrement();
				if(token.termText().equals(term.text())) {
					// Example: phrase positions 0 and 1 with slop 1 in "a x b" put a at 1 and b at
					// 3, an expected gap of 1 against an actual 2; the difference 1 is accepted,
					// but with slop 0 the token is rejected.
					int t1 = positions[i+1] - positions[i];
					int t2 = currPos - pos;
					if(Math.abs(t1-t2) <= slop) {
						tokens[i+1] = token;
						// If the later terms are not found, a later candidate may overwrite
						// tokens[i+1].
						if(findTokens(text, field, terms, positions, slop, i+1, currPos, tokens))
							return true;
					}
				} //if
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				tokenStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
