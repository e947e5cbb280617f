/*
 * Lists all headwords in a virtual table whose rows are fetched from HeadwordSearcher only when
 * SWT needs to show them. m_lang1 and m_lang2 choose which languages the searcher counts and
 * returns, and changing either one reloads the rows and clears the selection. Typing selects the
 * headword the searcher returns for the typed text, while Enter or a row selection opens it in the
 * Detail view. The buttons and the workbench document actions step the selection one row at a
 * time, and updateNavigation brings the counter label, buttons and actions in line after each
 * change.
 */
package jallezo.ui.core.views;

import de.jallezo.lucene.index.reader.HeadwordSearcher;
import de.jallezo.lucene.index.reader.HeadwordSearcher.HeadwordEntry;

import jallezo.ui.core.actions.ActionUtil;
import jallezo.ui.core.actions.navigateable.NextDocumentAction;
import jallezo.ui.core.actions.navigateable.PreviousDocumentAction;
import jallezo.ui.core.search.IndexEntry;
import jallezo.ui.core.search.Language;
import jallezo.ui.core.widget.BackgroundComposite;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.themes.IThemeManager;

/**
 * View listing the headwords in index order; a typed prefix selects the first matching headword
 * and a selected headword is opened in the Detail view.
 */
public class IndexView extends ViewPart implements MultiLanguageView, DocumentNavigateable {
	/**
	 * Both languages are shown at first.
	 */
	protected boolean m_lang1 = true;
	protected boolean m_lang2 = true;
	protected Text m_input;
	protected Table m_table;
	protected Label m_itemCountLabel;
	protected Button m_previousDocumentButton;
	protected Button m_nextDocumentButton;
	/**
	 * The actions are registered in setFocus, so they stay null until the view first gets focus,
	 * and updateNavigation checks for that.
	 */
	protected NextDocumentAction m_nextDocumentAction;
	protected PreviousDocumentAction m_previousDocumentAction;

	public void createPartControl(Composite _parent) {
		IThemeManager themeManager = getViewSite().getWorkbenchWindow().getWorkbench()
				.getThemeManager();
		Color backgroundStart = themeManager.getCurrentTheme().getColorRegistry()
				.get("jalleZo.ui.VIEW_BACKGROUND_START");
		Color backgroundEnd = themeManager.getCurrentTheme().getColorRegistry()
				.get("jalleZo.ui.VIEW_BACKGROUND_END");
		Color componentColor = themeManager.getCurrentTheme().getColorRegistry()
				.get("jalleZo.ui.VIEW_CONTENTBACKGROUND");
		Color contentColor = themeManager.getCurrentTheme().getColorRegistry()
				.get("jalleZo.ui.VIEW_CONTENTCOLOR");
		int listFontSize = themeManager.getCurrentTheme().getInt("jalleZo.ui.VIEW_LIST_FONTSIZE");

		_parent.setLayout(new FillLayout());
		BackgroundComposite background = new BackgroundComposite(_parent, SWT.NONE,
				backgroundStart, backgroundEnd);
		background.setLayout(new GridLayout(1, true));
		Composite body = new Composite(background, SWT.NONE);
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		body.setBackground(componentColor);
		body.setLayout(new GridLayout(4, false));

		// input field
		Label label = new Label(body, SWT.NONE);
		label.setText(Messages.getString("IndexView.headword"));
		label.setBackground(componentColor);
		m_input = new Text(body, SWT.BORDER);
		m_input.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		m_input.setBackground(contentColor);
		// Each edit only moves the selection; the entry is opened when Enter fires
		// widgetDefaultSelected.
		m_input.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				selectPrefix(m_input.getText());
			}
		});
		m_input.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				openSelection();
			}
		});

		// headword list
		m_table = new Table(body, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		m_table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		m_table.setBackground(contentColor);
		EntryListView.setListFont(m_table, listFontSize);
		// SWT.VIRTUAL creates items empty and sends SetData the first time a row is shown. A read
		// failure or a missing headword leaves that row blank.
		m_table.addListener(SWT.SetData, new Listener() {
			public void handleEvent(Event event) {
				TableItem item = (TableItem) event.item;
				IndexEntry entry = getEntry(m_table.indexOf(item));
				if (entry != null) {
					item.setText(entry.getText());
					item.setImage(entry.getLanguage().getImage());
				}
			}
		});
		m_table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openSelection();
			}
		});

		// navigation
		label = new Label(body, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
		label = new Label(body, SWT.NONE);
		label.setText(Messages.getString("IndexView.navigation"));
		label.setBackground(componentColor);
		m_itemCountLabel = new Label(body, SWT.NONE);
		m_itemCountLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		m_itemCountLabel.setBackground(componentColor);
		m_previousDocumentButton = new Button(body, SWT.PUSH);
		m_previousDocumentButton.setImage(ImageProvider.getInstance().getUpImage());
		m_previousDocumentButton.setToolTipText(Messages.getString("IndexView.previous.tooltip"));
		m_previousDocumentButton.setBackground(componentColor);
		m_previousDocumentButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				previousDocument();
			}
		});
		m_nextDocumentButton = new Button(body, SWT.PUSH);
		m_nextDocumentButton.setImage(ImageProvider.getInstance().getDownImage());
		m_nextDocumentButton.setToolTipText(Messages.getString("IndexView.next.tooltip"));
		m_nextDocumentButton.setBackground(componentColor);
		m_nextDocumentButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				nextDocument();
			}
		});

		// Sets the initial row count for the starting language filter.
		updateLanguages();
	}

	public void setFocus() {
		m_input.setFocus();
		// Clears any default button of the shell so Enter in the input field is not taken by it.
		getSite().getShell().setDefaultButton(null);
		// The document actions are registered again on each focus and their enabled state is set
		// to match this view's selection.
		m_nextDocumentAction = ActionUtil.registerNextDocumentAction(this);
		m_previousDocumentAction = ActionUtil.registerPreviousDocumentAction(this);
		updateNavigation();
	}

	/**
	 * A read failure is reported in the status line and gives null.
	 */
	private HeadwordSearcher getSearcher() {
		try {
			return HeadwordSearcher.getInstance();
		} catch (IOException e) {
			readFailed(e);
			return null;
		}
	}

	private void readFailed(IOException e) {
		e.printStackTrace();
		getViewSite().getActionBars().getStatusLineManager().setErrorMessage(
				Messages.getString("IndexView.error.read"));
	}

	private int getSize() {
		// With neither language shown the size is 0 and the searcher is not asked.
		if ((!m_lang1 && !m_lang2) || getSearcher() == null) {
			return 0;
		}
		return getSearcher().getSize(m_lang1, m_lang2);
	}

	/**
	 * The row is a position in the searcher's list for the current language filter. The entry gets
	 * no query, because nothing is highlighted for it.
	 */
	private IndexEntry getEntry(int row) {
		HeadwordEntry headword;
		try {
			headword = getSearcher().getHeadwordEntry(row, m_lang1, m_lang2);
		} catch (IOException e) {
			readFailed(e);
			return null;
		}
		if (headword == null) {
			return null;
		}
		return new IndexEntry(headword.getId(), headword.getText(),
				(headword.getLang() == 1) ? LANGUAGE_1 : LANGUAGE_2, null);
	}

	private void selectPrefix(String text) {
		// Empty text or an empty list keeps the current selection.
		if (text.length() == 0 || getSize() == 0) {
			return;
		}
		HeadwordEntry headword;
		try {
			headword = getSearcher().getHeadwordEntry(text, m_lang1, m_lang2);
		} catch (IOException e) {
			readFailed(e);
			return;
		}
		if (headword != null) {
			// With both languages shown the table lists the merged order, so the row is the
			// compound index; otherwise it is the index within the headword's own language. E.g.
			// compound 40 and language index 25 give row 40 or row 25.
			m_table.setSelection((m_lang1 && m_lang2) ? headword.getCompoundIndex() : headword
					.getLangIndex());
			// Only the selection moves here; the headword is not opened.
			updateNavigation();
		}
	}

	private void openSelection() {
		// The counter is updated first, so it matches the selection even when the Detail view is
		// closed.
		updateNavigation();
		int row = m_table.getSelectionIndex();
		if (row >= 0) {
			DetailView detailView = (DetailView) getSite().getPage().findView(
					"jalleZo.ui.views.detail");
			if (detailView != null) {
				detailView.setEntry(getEntry(row), this);
			}
		}
	}

	private void select(int row) {
		// Table.setSelection sends no selection event, so the row is opened explicitly.
		m_table.setSelection(row);
		openSelection();
	}

	private void updateLanguages() {
		// clearAll drops cached row contents so SetData fetches them again under the new filter.
		// The selection is cleared because the old row number would now point to a different
		// headword.
		m_table.clearAll();
		m_table.setItemCount(getSize());
		m_table.deselectAll();
		updateNavigation();
	}

	private void updateNavigation() {
		int row = m_table.getSelectionIndex();
		// Shows the selection counted from 1, e.g. index 4 of 120 shows "5 / 120", or "- / 120"
		// without a selection.
		m_itemCountLabel.setText(((row < 0) ? "-" : "" + (row + 1)) + " / "
				+ m_table.getItemCount());
		m_previousDocumentButton.setEnabled(hasPreviousDocument());
		m_nextDocumentButton.setEnabled(hasNextDocument());
		if (m_nextDocumentAction != null) {
			m_nextDocumentAction.setEnabled(hasNextDocument());
		}
		if (m_previousDocumentAction != null) {
			m_previousDocumentAction.setEnabled(hasPreviousDocument());
		}
	}

	/**
	 * A language that matches neither constant changes no flag but still reloads the rows.
	 */
	public void setVisible(Language language) {
		if (LANGUAGE_1.equals(language)) {
			m_lang1 = true;
		} else if (LANGUAGE_2.equals(language)) {
			m_lang2 = true;
		}
		updateLanguages();
	}

	public void setInvisible(Language language) {
		if (LANGUAGE_1.equals(language)) {
			m_lang1 = false;
		} else if (LANGUAGE_2.equals(language)) {
			m_lang2 = false;
		}
		updateLanguages();
	}

	public boolean hasNextDocument() {
		// With no selection the index is -1, so this is true for any non-empty table, and
		// nextDocument then selects the first row.
		return m_table.getSelectionIndex() < m_table.getItemCount() - 1;
	}

	public boolean hasPreviousDocument() {
		return m_table.getSelectionIndex() > 0;
	}

	public void nextDocument() {
		if (hasNextDocument()) {
			select(m_table.getSelectionIndex() + 1);
		}
	}

	public void previousDocument() {
		if (hasPreviousDocument()) {
			select(m_table.getSelectionIndex() - 1);
		}
	}
}
