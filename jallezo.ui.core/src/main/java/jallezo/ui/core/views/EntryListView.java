/*
 * Base for views that list IndexEntry objects in a table, where each subclass supplies the list
 * through getEntries. createPartControl builds the themed table and fills it once through refresh.
 * Each row keeps its entry as item data, and selecting a row hands that entry to the Detail view
 * if that view is open. refresh runs again whenever the list changes, as PreferiteView.addAll and
 * DetailView.setEntry do.
 */
package jallezo.ui.core.views;

import jallezo.ui.core.search.IndexEntry;
import jallezo.ui.core.widget.BackgroundComposite;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.themes.IThemeManager;

/**
 * A view listing entries; selecting one opens it in the Detail view.
 */
public abstract class EntryListView extends ViewPart {
	protected Table m_table;

	/**
	 * @return the IndexEntry objects to list, in the order shown
	 */
	protected abstract List getEntries();

	public void createPartControl(Composite _parent) {
		IThemeManager themeManager = getViewSite().getWorkbenchWindow().getWorkbench()
				.getThemeManager();
		Color backgroundStart = themeManager.getCurrentTheme().getColorRegistry()
				.get("jalleZo.ui.VIEW_BACKGROUND_START");
		Color backgroundEnd = themeManager.getCurrentTheme().getColorRegistry()
				.get("jalleZo.ui.VIEW_BACKGROUND_END");
		Color contentColor = themeManager.getCurrentTheme().getColorRegistry()
				.get("jalleZo.ui.VIEW_CONTENTCOLOR");
		// The theme gives the list font size as a plain integer.
		int listFontSize = themeManager.getCurrentTheme().getInt("jalleZo.ui.VIEW_LIST_FONTSIZE");

		_parent.setLayout(new FillLayout());
		BackgroundComposite background = new BackgroundComposite(_parent, SWT.NONE,
				backgroundStart, backgroundEnd);
		background.setLayout(new GridLayout(1, true));
		m_table = new Table(background, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		m_table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		m_table.setBackground(contentColor);
		setListFont(m_table, listFontSize);
		m_table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = m_table.getSelectionIndex();
				if (index >= 0) {
					// findView returns null when the Detail view is not open, and then the
					// selection opens nothing.
					DetailView detailView = (DetailView) getSite().getPage().findView(
							"jalleZo.ui.views.detail");
					if (detailView != null) {
						detailView.setEntry((IndexEntry) m_table.getItem(index).getData(),
								EntryListView.this);
					}
				}
			}
		});
		refresh();
	}

	/**
	 * Builds a font with the table's current font name and style and the theme's size, shared with
	 * IndexView. SWT fonts are system resources, so the font is disposed together with the table.
	 */
	static void setListFont(Table table, int listFontSize) {
		FontData fd = table.getFont().getFontData()[0];
		final Font listFont = new Font(table.getDisplay(), new FontData(fd.getName(), listFontSize,
				fd.getStyle()));
		table.setFont(listFont);
		table.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				listFont.dispose();
			}
		});
	}

	/**
	 * Lists the entries anew.
	 */
	public void refresh() {
		// Other parts may call refresh before the table exists or after it is disposed, and then
		// nothing happens.
		if (m_table == null || m_table.isDisposed()) {
			return;
		}
		// Rebuilding from scratch drops the current selection.
		m_table.removeAll();
		List entries = getEntries();
		for (int i = 0; i < entries.size(); i++) {
			IndexEntry entry = (IndexEntry) entries.get(i);
			TableItem item = new TableItem(m_table, SWT.NONE);
			item.setData(entry);
			item.setText(entry.getText());
			// Each entry must have a language, since its image is shown in the row.
			item.setImage(entry.getLanguage().getImage());
		}
	}

	public void setFocus() {
		m_table.setFocus();
	}
}
