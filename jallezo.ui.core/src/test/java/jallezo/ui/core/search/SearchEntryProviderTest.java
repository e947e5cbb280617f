/*
 * Runs searches through the factory's search provider against the prebuilt Lucene index. Each
 * query sets all five SearchView fields and fills only one, and the test compares the found ids
 * and texts in the provider's order. It covers the language filter, comma-joined labels, the
 * no-query and parse errors, and every label of the type, etymology and datation lists. For the
 * labels, the expected entries come from reading the dictionary XML directly with a regular
 * expression. openIndex points LuceneFactory at the index before any test searches.
 */
package jallezo.ui.core.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import de.jallezo.lucene.LuceneFactory;

import jallezo.ui.core.dialogs.DatationEntries;
import jallezo.ui.core.dialogs.EtimologyEntries;
import jallezo.ui.core.dialogs.LabelEntries;
import jallezo.ui.core.dialogs.TypeEntries;
import jallezo.ui.core.views.MultiLanguageView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Search button's path (SearchView builds a Query of its five fields) on the index built from
 * ../jalleZo.lucene/dictionary.xml.
 */
public class SearchEntryProviderTest {

	/**
	 * Ids below e11 are language 1 and the rest language 2, as search checks, so ONE and TWO split
	 * the dictionary at e11.
	 */
	private static final Language[] BOTH = {MultiLanguageView.LANGUAGE_1, MultiLanguageView.LANGUAGE_2};
	private static final Language[] ONE = {MultiLanguageView.LANGUAGE_1};
	private static final Language[] TWO = {MultiLanguageView.LANGUAGE_2};
	private static final String[] FIELDS = {"HEADWORD_ADVANCED", "FULL_TEXT", "TYPE", "ETIMOLOGY", "DATATION"};

	@BeforeClass
	public static void openIndex() {
		LuceneFactory.getInstance().setPath("../jalleZo.lucene/index");
	}

	private static Query query(String field, String value) {
		Query query = new Query();
		// Every field is put empty first, so untested fields are present with an empty value, as
		// in a query built by the view.
		for (int i = 0; i < FIELDS.length; i++) {
			query.putQueryOption(FIELDS[i], "");
		}
		query.putQueryOption(field, value);
		return query;
	}

	/** "id text" of each entry found, in the provider's order */
	private static List<String> search(Language[] languages, String field, String value) throws SearchException {
		Query query = query(field, value);
		EntryProvider provider = EntryProviderFactory.getInstance().getSearchEntryProvider(languages, query);
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < provider.getSize(); i++) {
			IndexEntry entry = (IndexEntry) provider.get(i);
			assertSame(query, entry.getQuery());
			// The ids' string order gives the expected language. e01 to e10 compare below e11,
			// which only works while ids stay zero-padded to two digits.
			assertSame(entry.getId().compareTo("e11") < 0 ? MultiLanguageView.LANGUAGE_1
					: MultiLanguageView.LANGUAGE_2, entry.getLanguage());
			result.add(entry.getId() + " " + entry.getText());
		}
		return result;
	}

	private static String list(List<String> entries) {
		return String.join(", ", entries);
	}

	@Test
	public void eachFieldFindsItsEntriesInIndexOrderInTheVisibleLanguages() throws SearchException {
		// Results come in index order, not alphabetical. Restricting to language 1 drops e14.
		assertEquals("e14 à la page, e10 anno luce, e09 a poco a poco", list(search(BOTH, "HEADWORD_ADVANCED", "a*")));
		assertEquals("e10 anno luce, e09 a poco a poco", list(search(ONE, "HEADWORD_ADVANCED", "a*")));
		// The unaccented word finds élite.
		assertEquals("e12 élite", list(search(BOTH, "HEADWORD_ADVANCED", "elite")));
		assertEquals("e14 à la page, e09 a poco a poco, e06 bello", list(search(BOTH, "FULL_TEXT", "alla")));
		assertEquals("e14 à la page", list(search(TWO, "FULL_TEXT", "alla")));
		assertEquals("e14 à la page", list(search(BOTH, "FULL_TEXT", "alla && moda")));
		assertEquals("e14 à la page, e09 a poco a poco, e08 subito", list(search(BOTH, "TYPE", "avverbio")));
		assertEquals("e09 a poco a poco, e08 subito", list(search(ONE, "TYPE", "avverbio")));
		assertEquals("e14 à la page, e12 élite, e11 garage", list(search(BOTH, "ETIMOLOGY", "francese")));
		// All French etymologies are on entries e11 and above, so language 1 finds none.
		assertEquals("", list(search(ONE, "ETIMOLOGY", "francese")));
		assertEquals("e07 ballare, e06 bello, e01 casa, e02 città", list(search(BOTH, "DATATION", "[1200 TO 1299]")));
	}

	@Test
	public void labelsJoinedByTheDialogFindEitherLabel() throws SearchException {
		// A comma-joined list, as the label dialogs build it, matches entries carrying either
		// label.
		assertEquals("e07 ballare, e06 bello", list(search(BOTH, "TYPE", "aggettivo, verbo")));
		assertEquals("e09 a poco a poco, e05 guerra", list(search(BOTH, "DATATION", DatationEntries.getInstance()
				.encodeKey("XII secolo") + ", " + DatationEntries.getInstance().encodeKey("XVI secolo"))));
	}

	@Test
	public void noQueryGivesAnEmptyProviderAndEmptyFieldsAnError() throws SearchException {
		// A null query gives an empty provider whose query stays null. A query whose fields are
		// all empty throws instead.
		EntryProvider provider = EntryProviderFactory.getInstance().getSearchEntryProvider(null, null);
		assertEquals(0, provider.getSize());
		assertNull(((SearchEntryProvider) provider).getQuery());
		assertError("SearchView.error.noQuery", "HEADWORD_ADVANCED", "");
	}

	@Test
	public void unbalancedQueriesGiveTheParseError() {
		assertError("SearchView.error.parse", "FULL_TEXT", "(casa");
		assertError("SearchView.error.parse", "HEADWORD_ADVANCED", "\"casa");
		assertError("SearchView.error.parse", "DATATION", "[1200 TO 1299");
	}

	private static void assertError(String key, String field, String value) {
		try {
			search(BOTH, field, value);
			// Reached only when no SearchException was thrown.
			fail(field + "=" + value + " searched");
		} catch (SearchException e) {
			assertEquals(key, e.getKey());
		}
	}

	/**
	 * Every label of each list, encoded and searched in its field, finds exactly the dictionary's
	 * entries that carry it.
	 */
	@Test
	public void eachLabelFindsTheEntriesCarryingIt() throws Exception {
		String dictionary = new String(Files.readAllBytes(new File("../jalleZo.lucene/dictionary.xml").toPath()), "UTF-8");
		// The groups are the id, the type, the first word of the etymology, and the year.
		Matcher m = Pattern.compile("ID=\"(\\w+)\".*?<TYPE>(\\w+)</TYPE><ETIM>(\\w+).*?<DAT>(\\d+)</DAT>").matcher(dictionary);
		String[] romans = {"XII", "XIII", "XIV", "XV", "XVI", "XVII", "XVIII", "XIX", "XX"};
		List<String[]> entries = new ArrayList<String[]>();
		while (m.find()) {
			entries.add(new String[] {m.group(1), m.group(2), m.group(3),
					romans[Integer.parseInt(m.group(4)) / 100 - 11] + " secolo"});
		}
		// Every entry, e01 to e14, must match. Fewer means the pattern missed some.
		assertEquals(14, entries.size());
		assertLabels(TypeEntries.getInstance(), "TYPE", 1, entries);
		assertLabels(EtimologyEntries.getInstance(), "ETIMOLOGY", 2, entries);
		assertLabels(DatationEntries.getInstance(), "DATATION", 3, entries);
	}

	private static void assertLabels(LabelEntries labels, String field, int column, List<String[]> entries)
			throws SearchException {
		String[] names = labels.getLabels();
		for (int i = 0; i < names.length; i++) {
			TreeSet<String> expected = new TreeSet<String>();
			for (int j = 0; j < entries.size(); j++) {
				if (entries.get(j)[column].equals(names[i])) {
					expected.add(entries.get(j)[0]);
				}
			}
			TreeSet<String> found = new TreeSet<String>();
			List<String> result = search(BOTH, field, labels.encodeKey(names[i]));
			for (int j = 0; j < result.size(); j++) {
				// Each result is "id text", so the part before the first space is the id.
				found.add(result.get(j).split(" ")[0]);
			}
			// Comparing TreeSets ignores order, and the label names the failing case.
			assertEquals(names[i], expected, found);
		}
	}
}
