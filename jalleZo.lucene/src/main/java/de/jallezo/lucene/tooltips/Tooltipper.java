/*
 * Marks each token of a document's FULL_TEXT field with TT tags and returns the tagged XML.
 * tooltip parses the field text out of the XML and tokenizes it with m_analyzer. It maps each
 * token's offsets back to an XML range through the field text and passes the resulting decorations
 * to the decorator. An analyzer must be set, directly or through getInstance, before tooltip runs.
 */
package de.jallezo.lucene.tooltips;

import de.jallezo.lucene.analyzer.AdvancedSearchAnalyzer;
import de.jallezo.lucene.index.sort.WeightTable;
import de.jallezo.xml.decorator.Decoration;
import de.jallezo.xml.decorator.DecoratorFactory;
import de.jallezo.xml.field.FieldText;
import de.jallezo.xml.parser.FieldParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

public class Tooltipper {
	private static final Tooltipper instance = new Tooltipper();
	private Analyzer m_analyzer;
	/**
	 * Every call builds a fresh AdvancedSearchAnalyzer from the NL and AC weight tables and
	 * installs it on the single shared instance before returning it.
	 */
	public static Tooltipper getInstance() {
		WeightTable weightTable = WeightTable.getInstance("NL");
		WeightTable weightTableAC = WeightTable.getInstance("AC");
		Analyzer analyzer = new AdvancedSearchAnalyzer(weightTable, weightTableAC);
		instance.setAnalyzer(analyzer);
		return instance;
	}

	private FieldParserFactory fieldParserFactory = new FieldParserFactory(null);
	public void setAnalyzer(Analyzer analyzer){
		m_analyzer = analyzer;
	}
	
	public String tooltip(String xml){
			FieldText fieldText = fieldParserFactory.getFieldParser().getFieldText(xml, "FULL_TEXT");
			List<Decoration> list = new ArrayList<Decoration>();
			findTooltips(fieldText, list);
			return DecoratorFactory.getInstance().getDecorator().decorate(xml, list, false);
		
	}

	private void findTooltips(FieldText fieldText, List<Decoration> list) {
		findFulltextTooltips(fieldText, list);
		
	}

	private void findFulltextTooltips(FieldText fieldText, List<Decoration> list) {
		// Without a FULL_TEXT field the list stays empty, so decorate has nothing to insert.
		if(fieldText != null){
			String text = fieldText.getText();
		    Token token = null;
		    TokenStream tokenStream = m_analyzer.tokenStream("FULL_TEXT", new StringReader(text));
		    try {
				while((token = tokenStream.next()) != null) {
					// skip separator tokens
					if(token.termText().charAt(0)=='\u00b6')
						continue;
					// Token offsets refer to the analyzed text; getRange turns them into XML
					// positions, and a null range drops the token.
					int[] range = fieldText.getRange(token.startOffset(), token.endOffset());
					if(range != null){
						Decoration decoration = new Decoration();
						decoration.setStart(range[0]);
						decoration.setEnd(range[1]);
						decoration.setTag("TT");
						list.add(decoration);
					}
				}
			} catch (IOException e) {
				// A read failure keeps the decorations found so far, and the finally block still
				// closes the stream.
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
