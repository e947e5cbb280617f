package jallezo.ui.core.views;

import static org.junit.Assert.assertEquals;

import de.jallezo.lucene.LuceneFactory;
import de.jallezo.lucene.highlighting.Highlighter;
import de.jallezo.lucene.index.reader.HeadwordSearcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The Detail view's text: the entry's XML from the index, highlighted by the query, made text
 * and ranges by DetailView.toText.
 */
public class DetailViewTest {

	/** "text|highlighted part 1|highlighted part 2..." */
	private static String show(String xml) {
		// Each highlight is an int array of start, exclusive end and highlight index.
		List highlights = new ArrayList();
		String text = DetailView.toText(xml, highlights);
		StringBuffer result = new StringBuffer(text);
		for (int i = 0; i < highlights.size(); i++) {
			int[] range = (int[]) highlights.get(i);
			result.append("|" + range[2] + ":" + text.substring(range[0], range[1]));
		}
		return result.toString();
	}

	@Test
	public void entryOfTheIndexWithTheSearchedWordsHighlighted() throws Exception {
		LuceneFactory.getInstance().setPath("../jalleZo.lucene/index");
		String xml = HeadwordSearcher.getInstance().getDetailEntry("e01").getXml();
		Map map = new HashMap();
		map.put("HEADWORD_ADVANCED", "");
		map.put("FULL_TEXT", "casa || famiglia");
		// Both query words are highlighted wherever they occur in the text, numbered in text
		// order: "casa" twice, then "famiglia".
		assertEquals("casa\nsostantivo\nlatino casa\n1250\n"
				+ "Edificio costruito per abitarvi; la propria famiglia."
				+ "|1:casa|2:casa|3:famiglia", show(Highlighter.getInstance().highlight(xml, map)));
	}

	@Test
	public void highlightSplitByTagsLineBreaksAndReferences() {
		// highlight 1 cut in two by the end of an element, highlight 2 opening a line
		assertEquals("a b\nc d\ne &<\n\u00e9\u00e9|1:b|1:c|2:e &<",
				show("<?xml version=\"1.0\"?><E><X>a <HL index=\"1\">b</HL></X><Y><HL index=\"1\">c</HL> d</Y>"
						+ "<HL index=\"2\"><Z>e &amp;&lt;</Z></HL><V/><Z>&#233;&#xe9;</Z></E>"));
	}
}
