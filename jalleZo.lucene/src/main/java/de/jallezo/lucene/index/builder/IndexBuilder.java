/*
 * Reads the whole dictionary xml and cuts out each ENTRY element. Each entry is parsed into field
 * texts, and a sort name is built from its analyzed headword. The entries are sorted by sort name
 * and written as Lucene documents in that order. Each document carries its running position
 * overall and within its language. After the writer closes, the three counters are saved to the
 * "sizes" file.
 */
package de.jallezo.lucene.index.builder;

import de.jallezo.lucene.LuceneFactory;
import de.jallezo.lucene.analyzer.AdvancedSearchAnalyzer;
import de.jallezo.lucene.analyzer.DirectSearchAnalyzer;
import de.jallezo.lucene.document.EntryDocument;
import de.jallezo.lucene.index.sort.WeightTable;
import de.jallezo.xml.field.FieldText;
import de.jallezo.xml.parser.FieldParser;
import de.jallezo.xml.parser.FieldParserFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;

/**
 * Builds the index of the ENTRY elements of a dictionary xml, in headword order,
 * and its "sizes" file: IndexBuilder &lt;index folder&gt; &lt;dictionary xml&gt;, with the
 * system property lucene.key set to the key the files are encrypted with.
 */
public class IndexBuilder {
	public static String PRODUCT_KEY = "ETIM";

	/**
	 * Indexed by the entry's LANG value, so LANG must be 1 or 2; slot 0 is never used.
	 */
	private static final String[] HEADWORD_LANG = {null, EntryDocument.FIELD_HEADWORD_LANG1, EntryDocument.FIELD_HEADWORD_LANG2};

	private static final String[] INDEX_LANG = {null, EntryDocument.FIELD_INDEX_LANG1, EntryDocument.FIELD_INDEX_LANG2};

	public static void main(String[] args) throws IOException {
		String xml = new String(Files.readAllBytes(Paths.get(args[1])), "UTF-8");
		// A null folder selects the fields.txt shipped beside FieldBuilderLoader.
		FieldParser parser = new FieldParserFactory(null).getFieldParser();
		DirectSearchAnalyzer sortAnalyzer = new DirectSearchAnalyzer(WeightTable.getInstance(WeightTable.WT_DIRECT_SEARCH));

		// Object[] {sort name, field texts, entry xml}
		List entries = new ArrayList();
		int start;
		int end = 0;
		while ((start = xml.indexOf("<ENTRY", end)) != -1) {
			// The search resumes after the previous entry. A missing close tag makes indexOf
			// return -1, so end becomes 7 (-1 plus 8), and the substring fails for any later
			// entry.
			end = xml.indexOf("</ENTRY>", start) + "</ENTRY>".length();
			String entry = xml.substring(start, end);
			Map fieldTexts = parser.getFieldTexts(entry);
			StringBuffer sortName = new StringBuffer();
			// The terms the analyzer yields for the headword are joined with no separator. Every
			// entry must have a HEADWORD_ADVANCED text, because text() dereferences the map value.
			TokenStream tokens = sortAnalyzer.tokenStream(EntryDocument.FIELD_HEADWORD_NEUTRAL, new StringReader(text(fieldTexts, EntryDocument.FIELD_HEADWORD_ADVANCED)));
			Token token;
			while ((token = tokens.next()) != null)
				sortName.append(token.termText());
			entries.add(new Object[] {sortName.toString(), fieldTexts, entry});
		}
		// Collections.sort is stable, so entries with equal sort names keep their order in the
		// xml.
		Collections.sort(entries, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((String) ((Object[]) o1)[0]).compareTo((String) ((Object[]) o2)[0]);
			}
		});

		// The path must be set before the writer is requested.
		LuceneFactory.getInstance().setPath(args[0]);
		IndexWriter writer = LuceneFactory.getInstance().getIndexWriter(new AdvancedSearchAnalyzer(WeightTable.getInstance(WeightTable.WT_NEUTRAL_LANGUAGE), WeightTable.getInstance(WeightTable.WT_HEADWORD_AC)));
		// neutral, lang1, lang2
		int[] sizes = new int[3];
		for (int i = 0; i < entries.size(); i++) {
			Object[] entry = (Object[]) entries.get(i);
			Map fieldTexts = (Map) entry[1];
			Document document = new Document();
			for (Iterator it = fieldTexts.keySet().iterator(); it.hasNext();) {
				String field = (String) it.next();
				// ID and LANG are stored and indexed as single terms; every other field is indexed
				// but not stored.
				if (field.equals(EntryDocument.FIELD_ID) || field.equals(EntryDocument.FIELD_LANG))
					document.add(Field.Keyword(field, text(fieldTexts, field)));
				else
					document.add(Field.UnStored(field, text(fieldTexts, field)));
			}
			String headword = text(fieldTexts, EntryDocument.FIELD_HEADWORD_ADVANCED);
			int lang = Integer.parseInt(text(fieldTexts, EntryDocument.FIELD_LANG));
			document.add(Field.UnIndexed(EntryDocument.FIELD_NAME, headword));
			document.add(Field.UnIndexed(EntryDocument.FIELD_SORTNAME, (String) entry[0]));
			document.add(Field.UnStored(EntryDocument.FIELD_HEADWORD_NEUTRAL, headword));
			document.add(Field.UnStored(HEADWORD_LANG[lang], headword));
			document.add(Field.UnStored(EntryDocument.FIELD_HEADWORD_FUZZY, headword));
			// Post-increment gives 0-based positions. If three LANG 1 entries come first, the
			// first LANG 2 entry gets neutral index 3 and LANG 2 index 0, and sizes ends as {4, 3,
			// 1}.
			document.add(Field.Keyword(EntryDocument.FIELD_INDEX_NEUTRAL, Integer.toString(sizes[0]++)));
			document.add(Field.Keyword(INDEX_LANG[lang], Integer.toString(sizes[lang]++)));
			document.add(Field.UnIndexed(EntryDocument.FIELD_CONTENT, (String) entry[2]));
			writer.addDocument(document);
		}
		// The writer is closed before the sizes are written, so the index is complete when "sizes"
		// appears.
		writer.close();

		// ObjectOutputStream writes a stream header before the three ints, so the file must be
		// read back with ObjectInputStream.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(args[0], "sizes")));
		out.writeInt(sizes[0]);
		out.writeInt(sizes[1]);
		out.writeInt(sizes[2]);
		out.close();
	}

	private static String text(Map fieldTexts, String field) {
		// Throws NullPointerException when the entry has no text for the field.
		return ((FieldText) fieldTexts.get(field)).getText();
	}
}
