/*
 * Builds the sample dictionary's index once, before all tests, and then checks it from several
 * sides. It checks the raw files on disk and the document order. It checks advanced search by
 * field, language, range and operator, and that errors come back as message keys. It also covers
 * headword lookup by position and prefix, and the highlighting and tooltip markup of one entry.
 * The tests share the index under target/test-index.
 */
package de.jallezo.lucene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.jallezo.lucene.analyzer.AdvancedSearchAnalyzer;
import de.jallezo.lucene.highlighting.Highlighter;
import de.jallezo.lucene.index.builder.IndexBuilder;
import de.jallezo.lucene.index.reader.AdvancedSearcher;
import de.jallezo.lucene.index.reader.AdvancedSearcher.AdvancedSearchException;
import de.jallezo.lucene.index.reader.HeadwordSearcher;
import de.jallezo.lucene.index.sort.WeightTable;
import de.jallezo.lucene.tooltips.Tooltipper;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.index.IndexReader;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Builds the sample dictionary's index once (LuceneFactory and HeadwordSearcher are
 * singletons) and searches it as the program does.
 */
public class IndexTest {
	private static final String INDEX = "target/test-index";

	private static final String CASA = "<ENTRY ID=\"e01\" LANG=\"1\"><HW>casa</HW><TYPE>sostantivo</TYPE><ETIM>latino <I>casa</I></ETIM>"
			+ "<DAT>1250</DAT><DEF>Edificio costruito per abitarvi; la propria famiglia.</DEF></ENTRY>";

	@BeforeClass
	public static void build() throws Exception {
		// dictionary.xml is resolved against the working directory.
		IndexBuilder.main(new String[] {INDEX, "dictionary.xml"});
	}

	private static Map query(String field, String value) {
		Map query = new HashMap();
		query.put(field, value);
		return query;
	}

	private static String ids(Map query, boolean lang1, boolean lang2) throws AdvancedSearchException {
		AdvancedSearcher searcher = AdvancedSearcher.getInstance(query, lang1, lang2);
		String ids = "";
		for (int i = 0; i < searcher.getResultSize(); i++)
			ids += (i > 0 ? " " : "") + searcher.getResultEntry(i).getId();
		return ids;
	}

	private static String error(Map query) {
		try {
			AdvancedSearcher.getInstance(query, true, true);
		} catch (AdvancedSearchException e) {
			return e.getKey();
		}
		fail("no error");
		return null;
	}

	@Test
	public void indexIsEncryptedOnDiskAndReadBackInHeadwordOrder() throws Exception {
		File[] files = new File(INDEX).listFiles();
		for (int i = 0; i < files.length; i++)
			assertTrue(files[i].getName(), new String(Files.readAllBytes(files[i].toPath()), "ISO-8859-1").indexOf("ENTRY") == -1);

		IndexReader reader = LuceneFactory.getInstance().getIndexReader();
		// Document numbers follow the sorted order, so 0 is the first headword, 13 the last, and 5
		// is casa.
		assertEquals(14, reader.numDocs());
		assertEquals("à la page", reader.document(0).get("NAME"));
		assertEquals("zucchero", reader.document(13).get("NAME"));
		assertEquals(CASA, reader.document(5).get("CONTENT"));
	}

	@Test
	public void advancedSearchByFieldInIndexOrderAndLanguage() throws Exception {
		assertEquals("e02", ids(query("HEADWORD_ADVANCED", "Città"), true, true));
		assertEquals("e13", ids(query("FULL_TEXT", "carne"), true, true));
		assertEquals("e14 e09 e08", ids(query("TYPE", "avverbio"), true, true));
		// The two flags select LANG 1 and LANG 2 entries; one adverb is LANG 2 and two are LANG 1.
		assertEquals("e09 e08", ids(query("TYPE", "avverbio"), true, false));
		assertEquals("e14", ids(query("TYPE", "avverbio"), false, true));
		assertEquals("e14 e12 e11", ids(query("ETIMOLOGY", "francese"), false, true));
		Map range = query("DATATION_FROM", "1800");
		range.put("DATATION_TO", "1899");
		// DATATION_FROM and DATATION_TO together give a range of years; DATATION takes the range
		// written as query syntax.
		assertEquals("e12 e13", ids(range, true, true));
		assertEquals("e14 e10 e11", ids(query("DATATION", "[1900 TO 1999]"), true, true));
		// fields together must all match
		Map both = query("TYPE", "sostantivo");
		both.put("ETIMOLOGY", "germanico");
		assertEquals("e05 e13", ids(both, true, true));
		// Limiting the search to LANG 2 leaves only e13 of the two entries that match both fields.
		assertEquals("e13", ids(both, false, true));
	}

	@Test
	public void nearAndBooleanOperators() throws Exception {
		assertEquals("e10", ids(query("FULL_TEXT", "distanza # luce"), true, true));
		// near is within three words and within one element
		assertEquals("", ids(query("FULL_TEXT", "distanza # anno"), true, true));
		assertEquals("e10", ids(query("FULL_TEXT", "distanza && anno"), true, true));
		assertEquals("e01 e13", ids(query("FULL_TEXT", "carne || casa"), true, true));
		// The ! term removes from the francese matches the entry that also contains garage.
		assertEquals("e14 e12", ids(query("FULL_TEXT", "francese && !garage"), true, true));
	}

	@Test
	public void searchErrors() throws Exception {
		// An empty query map and an empty field value both give the noQuery key.
		assertEquals("SearchView.error.noQuery", error(new HashMap()));
		assertEquals("SearchView.error.noQuery", error(query("FULL_TEXT", "")));
		assertEquals("SearchView.error.parse", error(query("FULL_TEXT", "(casa")));
		assertEquals("SearchView.error.parse", error(query("DATATION", "[1900 TO")));

		// an index that cannot be read is an error, not an empty result
		IndexReader closed = IndexReader.open(LuceneFactory.getInstance().getDirectory(false));
		// The reader is closed before it is handed to the searcher, so the search itself fails.
		closed.close();
		AdvancedSearcher searcher = new AdvancedSearcher(query("FULL_TEXT", "casa"), true, true);
		searcher.setAnalyzer(new AdvancedSearchAnalyzer(WeightTable.getInstance("NL"), WeightTable.getInstance("AC")));
		// The injected reader replaces the one from LuceneFactory.
		searcher.setIndexReader(closed);
		try {
			searcher.search();
			fail("no error");
		} catch (AdvancedSearchException e) {
			assertEquals("SearchView.error.search", e.getKey());
		}
	}

	@Test
	public void headwordSearcherByPrefixPositionAndId() throws Exception {
		HeadwordSearcher searcher = HeadwordSearcher.getInstance();
		assertEquals(14, searcher.getSize(true, true));
		assertEquals(10, searcher.getSize(true, false));
		// The two languages add up to all 14 headwords.
		assertEquals(4, searcher.getSize(false, true));

		assertEquals("à la page", searcher.getHeadwordEntry(0, true, true).getText());
		// Positions count within the selected languages: 2 is the third LANG 1 headword.
		assertEquals("ballare", searcher.getHeadwordEntry(2, true, false).getText());
		assertEquals("élite", searcher.getHeadwordEntry(1, false, true).getText());
		assertEquals(7, searcher.getHeadwordEntry(1, false, true).getCompoundIndex());

		// Prefix lookup ignores case: "Cit" finds città.
		assertEquals("città", searcher.getHeadwordEntry("Cit", true, true).getText());
		// Accents are ignored too: "eli" finds élite among the LANG 2 headwords.
		assertEquals("élite", searcher.getHeadwordEntry("eli", false, true).getText());
		assertEquals("anno luce", searcher.getHeadwordEntry("luce", true, false).getText());
		// élite is LANG 2, so with LANG 1 alone the prefix finds nothing and null is returned.
		assertNull(searcher.getHeadwordEntry("eli", true, false));
		assertNull(searcher.getHeadwordEntry("zz", true, true));

		HeadwordSearcher.DetailEntry detail = searcher.getDetailEntry("e01");
		// The detail xml is the entry exactly as stored in CONTENT.
		assertEquals(CASA, detail.getXml());
		assertEquals(4, detail.getLangIndex());
	}

	@Test
	public void highlighterMarksMatchedWordsOfTheEntry() {
		// Each match of the positive term is wrapped and numbered in order of appearance, in both
		// the headword and the nested I. The negated latino is left unmarked.
		assertEquals("<ENTRY ID=\"e01\" LANG=\"1\"><HW><HL index=\"1\">casa</HL></HW><TYPE>sostantivo</TYPE><ETIM>latino <I><HL index=\"2\">casa</HL></I></ETIM>"
				+ "<DAT>1250</DAT><DEF>Edificio costruito per abitarvi; la propria famiglia.</DEF></ENTRY>",
				Highlighter.getInstance().highlight(CASA, query("FULL_TEXT", "casa && !latino")));
		assertEquals("<ENTRY ID=\"e01\" LANG=\"1\"><HW>casa</HW><TYPE>sostantivo</TYPE><ETIM><HL index=\"1\">latino <I>casa</I></HL></ETIM>"
				+ "<DAT>1250</DAT><DEF><HL index=\"2\">Edificio</HL> costruito per abitarvi; la propria famiglia.</DEF></ENTRY>",
				Highlighter.getInstance().highlight(CASA, query("FULL_TEXT", "latino # casa || edificio")));
	}

	@Test
	public void tooltipperMarksEveryFullTextWord() {
		// Only words of the FULL_TEXT elements (HW, ETIM, DEF) are wrapped. TYPE, DAT, spaces and
		// punctuation stay outside.
		assertEquals("<ENTRY ID=\"e01\" LANG=\"1\"><HW><TT>casa</TT></HW><TYPE>sostantivo</TYPE><ETIM><TT>latino</TT> <I><TT>casa</TT></I></ETIM>"
				+ "<DAT>1250</DAT><DEF><TT>Edificio</TT> <TT>costruito</TT> <TT>per</TT> <TT>abitarvi</TT>; <TT>la</TT> <TT>propria</TT> <TT>famiglia</TT>.</DEF></ENTRY>",
				Tooltipper.getInstance().tooltip(CASA));
	}
}
