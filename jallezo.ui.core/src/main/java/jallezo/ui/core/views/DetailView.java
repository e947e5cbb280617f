/*
 * Shows an entry's stored XML as plain text in a read-only StyledText and marks the hits of the
 * query that found it. setEntry reads the detail, runs the configured query fields through the
 * Highlighter, and passes the result to toText. toText strips the markup and records each HL
 * element as a {start, end, group} triple in m_highlights. Those triples drive both the style
 * ranges and the next/previous selection, where m_highlightCount is the largest group number and
 * m_currentHighlight is the selected group. Each shown entry is also added to the "EntryHistory"
 * history, and the History view is refreshed.
 */
package jallezo.ui.core.views;

import de.jallezo.lucene.highlighting.Highlighter;
import de.jallezo.lucene.index.reader.HeadwordSearcher;

import jallezo.ui.core.actions.ActionUtil;
import jallezo.ui.core.actions.viewselection.History;
import jallezo.ui.core.configuration.Configuration;
import jallezo.ui.core.search.IndexEntry;
import jallezo.ui.core.search.Query;
import jallezo.ui.core.widget.BackgroundComposite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.themes.IThemeManager;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * View showing the text of an entry, with the words of the query that found it highlighted.
 */
public class DetailView extends ViewPart {
	protected StyledText m_text;
	/**
	 * Holds int[3] values {start offset, end offset, group}, with offsets into the shown text,
	 * refilled by every setEntry.
	 */
	protected List m_highlights = new ArrayList();
	protected int m_highlightCount;
	/**
	 * The selected group number, counted from 1; 0 means no group is selected yet.
	 */
	protected int m_currentHighlight;
	private Configuration m_configuration;

	public void createPartControl(Composite _parent) {
		IThemeManager themeManager = getViewSite().getWorkbenchWindow().getWorkbench()
				.getThemeManager();
		Color backgroundStart = themeManager.getCurrentTheme().getColorRegistry()
				.get("jalleZo.ui.VIEW_BACKGROUND_START");
		Color backgroundEnd = themeManager.getCurrentTheme().getColorRegistry()
				.get("jalleZo.ui.VIEW_BACKGROUND_END");
		Color contentColor = themeManager.getCurrentTheme().getColorRegistry()
				.get("jalleZo.ui.VIEW_CONTENTCOLOR");

		_parent.setLayout(new FillLayout());
		BackgroundComposite background = new BackgroundComposite(_parent, SWT.NONE,
				backgroundStart, backgroundEnd);
		background.setLayout(new GridLayout(1, true));
		m_text = new StyledText(background, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL
				| SWT.BORDER);
		m_text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		m_text.setBackground(contentColor);
		m_text.setLeftMargin(6);
		m_text.setTopMargin(6);

		ActionUtil.registerGlobalPrintAction(this);
		ActionUtil.registerNextAction(this);
		ActionUtil.registerPreviousAction(this);
	}

	public void setFocus() {
		m_text.setFocus();
	}

	/**
	 * Shows the given entry, with the words of its query highlighted, and puts it in the
	 * history of opened entries.
	 */
	public void setEntry(IndexEntry entry, IWorkbenchPart part) {
		// A null entry leaves the current text, highlights and history as they are.
		if (entry == null) {
			return;
		}
		HeadwordSearcher.DetailEntry detail = null;
		try {
			detail = HeadwordSearcher.getInstance().getDetailEntry(entry.getId());
		} catch (IOException e) {
			// On a read failure the user gets an error dialog, detail stays null and the next
			// check returns, so the previous entry stays shown.
			e.printStackTrace();
			MessageDialog.openError(getSite().getShell(), Messages.getString("DetailView.error.title"),
					Messages.getString("DetailView.error.read"));
		}
		if (detail == null) {
			return;
		}
		String xml = detail.getXml();
		Query query = entry.getQuery();
		// Entries from the Index view carry no query, so their XML is shown without highlighting.
		if (query != null) {
			// Only configured fields that the query has a value for reach the highlighter, e.g.
			// fields {headword, definition} with query {headword=casa} give {headword=casa}.
			Map map = new HashMap();
			String[] fields = getConfiguration().getDetailViewSearchFields();
			for (int i = 0; i < fields.length; i++) {
				String value = query.getQueryOption(fields[i]);
				if (value != null) {
					map.put(fields[i], value);
				}
			}
			xml = Highlighter.getInstance().highlight(xml, map);
		}
		// A fresh list keeps the previous entry's ranges from being styled on the new text.
		m_highlights = new ArrayList();
		m_text.setText(toText(xml, m_highlights));

		IThemeManager themeManager = getViewSite().getWorkbenchWindow().getWorkbench()
				.getThemeManager();
		Color highlightBackground = themeManager.getCurrentTheme().getColorRegistry()
				.get("jalleZo.ui.HEADLINE_BACKGROUND_COLOR");
		Color highlightColor = themeManager.getCurrentTheme().getColorRegistry()
				.get("jalleZo.ui.HEADLINE_COLOR");
		m_highlightCount = 0;
		for (int i = 0; i < m_highlights.size(); i++) {
			int[] range = (int[]) m_highlights.get(i);
			// StyleRange takes a start and a length, so {10, 14, 2} styles the 4 characters from
			// offset 10.
			m_text.setStyleRange(new StyleRange(range[0], range[1] - range[0], highlightColor,
					highlightBackground));
			// Group numbers need not be consecutive; the count is the largest one, and a group
			// with no range selects nothing in selectHighlight.
			m_highlightCount = Math.max(m_highlightCount, range[2]);
		}
		// Starting from 0 and calling nextHighlight selects group 1 when there is a highlight;
		// with none, the count is 0 and the caret stays at offset 0.
		m_currentHighlight = 0;
		m_text.setSelection(0);
		nextHighlight();

		History.getInstance("EntryHistory").addHistoryEntry(entry);
		IViewPart historyView = getSite().getPage().findView("jalleZo.ui.views.history");
		if (historyView instanceof HistoryView) {
			((HistoryView) historyView).refresh();
		}
	}

	/**
	 * Selects the next highlighted range.
	 */
	public void nextHighlight() {
		// With a count of 3, repeated calls select groups 1, 2 and 3, then stop.
		if (m_currentHighlight < m_highlightCount) {
			m_currentHighlight++;
			selectHighlight();
		}
	}

	/**
	 * Selects the previous highlighted range.
	 */
	public void previousHighlight() {
		// The lower bound of 1 keeps stepping back from ever returning to the unselected state 0.
		if (m_currentHighlight > 1) {
			m_currentHighlight--;
			selectHighlight();
		}
	}

	/**
	 * Selects one span from the smallest start to the largest end of all ranges in the current
	 * group, so a group split over several HL elements is selected as one, text between them
	 * included; e.g. {5,9,2} and {20,24,2} select 5 to 24.
	 */
	private void selectHighlight() {
		int start = Integer.MAX_VALUE;
		int end = -1;
		for (int i = 0; i < m_highlights.size(); i++) {
			int[] range = (int[]) m_highlights.get(i);
			if (range[2] == m_currentHighlight) {
				start = Math.min(start, range[0]);
				end = Math.max(end, range[1]);
			}
		}
		if (end >= 0) {
			m_text.setSelection(start, end);
			m_text.showSelection();
		}
	}

	/**
	 * Prints the shown entry on a printer chosen by the user.
	 */
	public void print() {
		PrintDialog dialog = new PrintDialog(getSite().getShell());
		// PrintDialog.open returns null when the user cancels, and then nothing is printed.
		PrinterData data = dialog.open();
		if (data != null) {
			Printer printer = new Printer(data);
			// The print job is run directly on this thread, so the printer is disposed only after
			// it has finished.
			m_text.print(printer).run();
			printer.dispose();
		}
	}

	private Configuration getConfiguration() {
		// The Configuration service is looked up on first use and then cached.
		if (m_configuration == null) {
			BundleContext context = FrameworkUtil.getBundle(DetailView.class).getBundleContext();
			ServiceReference reference = context.getServiceReference(Configuration.class.getName());
			m_configuration = (Configuration) context.getService(reference);
		}
		return m_configuration;
	}

	/**
	 * Turns an entry's XML into its text: tags dropped, character references resolved, each child
	 * element of the root on a line of its own. Each &lt;HL index="n"&gt; element adds {start, end,
	 * n} (text offsets) to highlights.
	 */
	public static String toText(String xml, List highlights) {
		StringBuffer text = new StringBuffer();
		// highlightStart is the text offset where the open HL began and highlightIndex is its
		// group; depth counts open elements, so the root is at depth 1.
		int highlightStart = 0;
		int highlightIndex = 0;
		int depth = 0;
		boolean lineBreak = false;
		int i = 0;
		while (i < xml.length()) {
			char c = xml.charAt(i);
			// A pending line break is written only before text or an HL start, so consecutive
			// closing tags add one newline and the end of the document adds none.
			if (lineBreak && (c != '<' || xml.startsWith("<HL", i))) {
				text.append('\n');
				lineBreak = false;
			}
			if (c == '<') {
				int end = xml.indexOf('>', i);
				// An unclosed '<' consumes the rest of the input as a tag.
				if (end < 0) {
					end = xml.length() - 1;
				}
				String tag = xml.substring(i + 1, end);
				if (tag.startsWith("HL ") || tag.equals("HL")) {
					highlightStart = text.length();
					// The group comes from the first quoted value in the tag, e.g. <HL index="3">
					// gives 3, and it defaults to 1 when the tag has no quote.
					int quote = tag.indexOf('"');
					highlightIndex = (quote < 0) ? 1 : Integer.parseInt(tag.substring(quote + 1,
							tag.indexOf('"', quote + 1)));
				} else if (tag.equals("/HL")) {
					highlights.add(new int[] {highlightStart, text.length(), highlightIndex});
				} else if (tag.startsWith("/")) {
					depth--;
					lineBreak = lineBreak || depth == 1;
				} else if (!tag.startsWith("?") && !tag.startsWith("!") && !tag.endsWith("/")) {
					depth++;
				}
				i = end + 1;
				continue;
			}
			// Recognised names are replaced by their character, numeric references are read as hex
			// after "#x" and decimal after "#", and unknown names are copied with their & and ;.
			if (c == '&' && xml.indexOf(';', i) > i) {
				int end = xml.indexOf(';', i);
				String name = xml.substring(i + 1, end);
				if (name.equals("amp")) {
					text.append('&');
				} else if (name.equals("lt")) {
					text.append('<');
				} else if (name.equals("gt")) {
					text.append('>');
				} else if (name.equals("quot")) {
					text.append('"');
				} else if (name.equals("apos")) {
					text.append('\'');
				} else if (name.startsWith("#x")) {
					text.appendCodePoint(Integer.parseInt(name.substring(2), 16));
				} else if (name.startsWith("#")) {
					text.appendCodePoint(Integer.parseInt(name.substring(1)));
				} else {
					text.append(xml.substring(i, end + 1));
				}
				i = end + 1;
			} else {
				text.append(c);
				i++;
			}
		}
		return text.toString();
	}
}
