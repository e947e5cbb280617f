/*
 * Builds an Eclipse workbench view that gathers search criteria in five text fields, runs the
 * search through an entry provider and lists the hits in a lazily filled table. The search button
 * packs the fields into a Query, and setQuery hands it to updateLanguages. That method records a
 * history entry, asks EntryProviderFactory for a new provider over the visible languages and
 * rebuilds the result table. Selecting a row, by click or through nextDocument/previousDocument,
 * updates the count label, passes the entry to the detail view and refreshes the navigation
 * buttons. m_provider, m_query and m_visibleLanguages are the shared state. init must run before
 * createPartControl because it sets m_viewSite.
 */
package jalleZo.ui.views;

import jallezo.ui.core.actions.ActionUtil;
import jallezo.ui.core.actions.TextActionHandler;
import jallezo.ui.core.actions.navigateable.NextDocumentAction;
import jallezo.ui.core.actions.navigateable.PreviousDocumentAction;
import jallezo.ui.core.actions.viewselection.History;
import jallezo.ui.core.dialogs.DatationEntries;
import jallezo.ui.core.dialogs.EtimologyEntries;
import jallezo.ui.core.dialogs.LabelsTreeDialog;
import jallezo.ui.core.dialogs.TypeEntries;
import jallezo.ui.core.search.EntryProvider;
import jallezo.ui.core.search.EntryProviderFactory;
import jallezo.ui.core.search.IndexEntry;
import jallezo.ui.core.search.Language;
import jallezo.ui.core.search.Query;
import jallezo.ui.core.search.SearchEntryProvider;
import jallezo.ui.core.search.SearchException;
import jallezo.ui.core.views.DetailView;
import jallezo.ui.core.views.DocumentNavigateable;
import jallezo.ui.core.views.ExportPart;
import jallezo.ui.core.views.ISearchView;
import jallezo.ui.core.views.ImageProvider;
import jallezo.ui.core.views.Messages;
import jallezo.ui.core.views.MultiLanguageView;
import jallezo.ui.core.views.PreferiteView;
import jallezo.ui.core.views.utils.HistoryEntry;
import jallezo.ui.core.widget.BackgroundComposite;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.themes.IThemeManager;

/*************************************************************************************************/
/**
 * View to show a result list of search. <br>
 * 
 * The view is updated depending on the visibility of the different languages and as result on a
 * query.
 */
public class SearchView extends ViewPart implements ExportPart, MultiLanguageView,
        DocumentNavigateable, ISearchView {
    /**
     * Placed between labels that the tree dialogs append to a label field. It is added only when
     * the field already holds text.
     */
    protected static final String LABEL_SEPARATOR = ", ";

    /**
     * Languages whose entries the provider searches. setVisible and setInvisible keep it free of
     * duplicates, while setHistoryEntry replaces it wholesale. It starts with both languages
     * visible.
     */
    protected List<Language> m_visibleLanguages = new ArrayList<>();
    protected Text m_headwords;
    protected Text m_fullText;
    private Text m_typeLabels;
    protected Text m_datationLabels;
    protected Text m_etimologyLabels;
    protected Button m_searchButton;
    protected Table m_resultTable;
    /**
     * The last query applied; it is null until the first search or history restore. It is passed
     * to the factory and stored in each history entry.
     */
    protected Query m_query;
    /**
     * Source of the result rows. Table row i always shows m_provider.get(i), so the provider and
     * the table's item count must be replaced together, as updateLanguages does.
     */
    protected EntryProvider m_provider;
    protected IViewSite m_viewSite;
    protected IAction m_language1Action;
    protected IAction m_language2Action;
    protected Label m_itemCountLabel;
    protected Composite m_resultArea;
    protected TableColumn m_resultColumn;
    protected DetailView m_detailView;
    /**
     * The text field that last gained focus; the quick-insert button writes its operator into this
     * field. It stays set after focus moves elsewhere and is null until a field has been focused.
     */
    protected Text m_activeInputField;
    protected FormToolkit m_toolkit;
    /**
     * Created in setFocus, not in createPartControl. Until then updateDocumentNavigationEnablement
     * does nothing.
     */
    protected NextDocumentAction m_nextDocumentAction;
    protected PreviousDocumentAction m_previousDocumentAction;
    protected Button m_previousDocumentButton;
    protected Button m_nextDocumentButton;
    protected TextActionHandler m_textActionHandler;
    /**
     * Looked up lazily by getPreferiteView and cached once found.
     */
    protected PreferiteView m_preferiteView;
    /**
     * Kept so that dispose can unregister the exact listener that init added to the page.
     */
    protected IPartListener m_partListener;

    /**
     * Starts with an unfiltered provider (no languages, no query) and both languages visible, so
     * the table has a size before the first search.
     */
    public SearchView() {
        try {
            // If the factory throws a SearchException, m_provider keeps its default of null.
            m_provider = EntryProviderFactory.getInstance().getSearchEntryProvider(null, null);
        } catch (SearchException se) {
            // ignored
        }
        m_visibleLanguages.add(MultiLanguageView.LANGUAGE_1);
        m_visibleLanguages.add(MultiLanguageView.LANGUAGE_2);
    }

    /**
     * Builds the widget tree: a gradient background, a form, a headline with the input area, a
     * headline with the result table, then the count and navigation row. createActions must run
     * first because createInputArea registers every text field with m_textActionHandler.
     */
    public void createPartControl(Composite _parent) {

        m_viewSite.getPage().findView("jalleZo.ui.views.history");

        // Must precede createInputArea, which calls m_textActionHandler.addText and would
        // otherwise find the handler unset.
        createActions();

        IThemeManager themeManager = this.getViewSite().getWorkbenchWindow().getWorkbench()
                .getThemeManager();
        Color backgroundStart = themeManager.getCurrentTheme().getColorRegistry()
                .get("jalleZo.ui.VIEW_BACKGROUND_START");
        Color backgroundEnd = themeManager.getCurrentTheme().getColorRegistry()
                .get("jalleZo.ui.VIEW_BACKGROUND_END");
        Color componentColor = themeManager.getCurrentTheme().getColorRegistry()
                .get("jalleZo.ui.VIEW_CONTENTBACKGROUND");
        Color contentColor = themeManager.getCurrentTheme().getColorRegistry()
                .get("jalleZo.ui.VIEW_CONTENTCOLOR");

        // Main Panel
        _parent.setLayout(new FillLayout());
        BackgroundComposite background = new BackgroundComposite(_parent, SWT.NONE, backgroundStart,
                backgroundEnd);
        // A single column, so the form fills the whole gradient background.
        background.setLayout(new GridLayout(1, true));

        m_toolkit = new FormToolkit(_parent.getDisplay());
        m_toolkit.setBackground(componentColor);
        m_toolkit.setBorderStyle(SWT.BORDER);
        Form parent = m_toolkit.createForm(background);
        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        GridLayout layout = new GridLayout(1, true);
        // GridLayout applies marginHeight at both top and bottom. Moving the value into marginTop
        // and zeroing marginHeight keeps only the top gap.
        layout.marginTop = layout.marginHeight;
        layout.marginHeight = 0;
        parent.getBody().setLayout(layout);

        // Headline of search-area
        createHeadline(parent.getBody(), Messages.getString("SearchView.inputSection.label"));
        Composite inputArea = m_toolkit.createComposite(parent.getBody());
        inputArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // Input fields go into their own composite so that their three-column grid does not affect
        // the form body's single column.
        createInputArea(componentColor, contentColor, inputArea);

        // Headline of result-area
        createHeadline(parent.getBody(), Messages.getString("SearchView.resultSection.label"));
        m_resultArea = m_toolkit.createComposite(parent.getBody());
        // The result area grabs all spare vertical space. updateLanguages later disposes and
        // recreates its children, so it must be kept as a field.
        m_resultArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        createResultTable(componentColor, contentColor, m_resultArea);
        Composite itemCountArea = new Composite(parent.getBody(), SWT.NONE);
        itemCountArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        createItemCountArea(componentColor, contentColor, itemCountArea);
        // Sets the initial "- / n" text before any row is selected.
        updateItemCountLabelText();
    }

    /**
     * Adds a full-width coloured bar holding one bold label. Used as the section title above both
     * the input area and the result area.
     */
    private void createHeadline(Composite parent, String text) {
        IThemeManager themeManager = this.getViewSite().getWorkbenchWindow().getWorkbench()
                .getThemeManager();
        Color headlineBackgroundColor = themeManager.getCurrentTheme().getColorRegistry()
                .get("jalleZo.ui.HEADLINE_BACKGROUND_COLOR");
        Color headlineColor = themeManager.getCurrentTheme().getColorRegistry()
                .get("jalleZo.ui.HEADLINE_COLOR");

        Composite headline = m_toolkit.createComposite(parent);
        headline.setBackground(headlineBackgroundColor);
        headline.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        GridLayout layout = new GridLayout(1, true);
        layout.marginHeight = 4;
        headline.setLayout(layout);
        Label headlineText = new Label(headline, SWT.NONE);
        headlineText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        headlineText.setText(text);
        headlineText.setBackground(headlineBackgroundColor);
        headlineText.setForeground(headlineColor);
        // Takes the first FontData of the label's current font and adds the bold bit, keeping the
        // face and size.
        FontData fd = headlineText.getFont().getFontData()[0];
        fd.setStyle(fd.getStyle() | SWT.BOLD);
        Font font = new Font(headlineText.getDisplay(), fd);
        headlineText.setFont(font);
        // The Font is a native resource created here, so it is tied to the label's lifetime and
        // released when the label is disposed.
        disposeWith(headlineText, font);

    }

    /**
     * Lays out the search form as a three-column grid. Each label takes one cell. Headword and
     * full-text fields span the other two cells, while the type, etymology and datation fields
     * take one cell and leave the third for a button that opens a label picker. A final row holds
     * the operator combo and the search, clear and favourites buttons.
     */
    private void createInputArea(Color componentColor, Color contentColor, final Composite parent) {

        IThemeManager themeManager = this.getViewSite().getWorkbenchWindow().getWorkbench()
                .getThemeManager();
        Color foreground = themeManager.getCurrentTheme().getColorRegistry()
                .get("jalleZo.ui.LABEL_FOREGROUND");
        final Color activeInputColor = themeManager.getCurrentTheme().getColorRegistry()
                .get("jalleZo.ui.ACTIVE_INPUT_BACKGROUND");

        GridLayout layout = new GridLayout(3, false);
        // Like the form body, keeps only the bottom margin and drops the top one.
        layout.marginBottom = layout.marginHeight;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 1;
        parent.setLayout(layout);
        parent.setBackground(componentColor);

        // Shared by headwords and full text; a span of 2 fills the cells that the label column
        // leaves free.
        GridData textGridData = new GridData(GridData.FILL_HORIZONTAL);
        textGridData.horizontalSpan = 2;
        // Shared by the three label fields; a span of 1 leaves room for their dialog buttons.
        GridData smallTextGridData = new GridData(GridData.FILL_HORIZONTAL);
        smallTextGridData.horizontalSpan = 1;

        // One listener serves every field. On gaining focus it records the field as the
        // quick-insert target and highlights it; on losing focus it restores the content colour.
        // The field stays recorded after it loses focus.
        FocusListener focusListener = new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                m_activeInputField = (Text) e.getSource();
                m_activeInputField.setBackground(activeInputColor);
            }

            @Override
            public void focusLost(FocusEvent e) {
                ((Text) e.getSource()).setBackground(contentColor);
            }
        };

        // headwords
        Label label = m_toolkit.createLabel(parent, Messages.getString("SearchView.headwords"));
        label.setToolTipText(Messages.getString("SearchView.headwords.tooltip"));

        GridData data = new GridData();
        // getMinWidth estimates the label's text width, so the label column is not squeezed below
        // its text.
        data.minimumWidth = getMinWidth(label);
        label.setLayoutData(data);
        label.setForeground(foreground);
        FontData fd = label.getFont().getFontData()[0];
        fd.setStyle(fd.getStyle() | SWT.BOLD);
        Font font = new Font(label.getDisplay(), fd);
        label.setFont(font);
        // This bold font is reused by every later label in the area, so it is disposed with the
        // parent composite rather than with this first label.
        disposeWith(parent, font);

        m_headwords = m_toolkit.createText(parent, "");
        m_headwords.setLayoutData(textGridData);
        m_headwords.addFocusListener(focusListener);
        m_headwords.setBackground(contentColor);
        // Registering the field lets the text action handler route global edit actions (cut, copy,
        // paste and the like) to it.
        m_textActionHandler.addText(m_headwords);

        // Fulltext
        label = m_toolkit.createLabel(parent, Messages.getString("SearchView.fullText"));
        label.setToolTipText(Messages.getString("SearchView.fullText.tooltip"));
        data = new GridData();
        data.minimumWidth = getMinWidth(label);
        label.setLayoutData(data);
        label.setForeground(foreground);
        label.setFont(font);
        m_fullText = m_toolkit.createText(parent, "");
        m_fullText.setLayoutData(textGridData);
        m_fullText.addFocusListener(focusListener);
        m_fullText.setBackground(contentColor);
        m_textActionHandler.addText(m_fullText);

        // type

        label = m_toolkit.createLabel(parent, Messages.getString("SearchView.typeLabels"));

        label.setToolTipText(Messages.getString("SearchView.typeLabels.tooltip"));
        data = new GridData();
        data.minimumWidth = getMinWidth(label);
        label.setLayoutData(data);
        label.setForeground(foreground);
        label.setFont(font);
        m_typeLabels = m_toolkit.createText(parent, "");
        m_typeLabels.setLayoutData(smallTextGridData);
        m_typeLabels.addFocusListener(focusListener);
        m_typeLabels.setBackground(contentColor);
        m_textActionHandler.addText(m_typeLabels);
        // Opens a tree dialog over the type entries. Each chosen entry is appended to the type
        // field in encoded form.
        Button button = new Button(parent, SWT.PUSH);
        button.setText(Messages.getString("SearchView.typeLabels.openDialog.label"));
        button.setToolTipText(Messages.getString("SearchView.typeLabels.openDialog.tooltip"));
        button.setLayoutData(new GridData());
        button.setBackground(componentColor);
        button.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                LabelsTreeDialog ld = new LabelsTreeDialog(SearchView.this.getSite().getShell(),
                        TypeEntries.getInstance(),
                        Messages.getString("SearchView.TypeLabelsDialog.title"),
                        Messages.getString("SearchView.TypeLabelsDialog.defaultMessage"),
                        1);
                // Only OK appends anything; cancelling leaves the field unchanged.
                if (ld.open() == Window.OK) {
                    String[] entries = ld.getSelectedEntries();
                    if (entries != null) {
                        for (int i = 0; i < entries.length; i++) {
                            // The separator is added before an entry only when the field already
                            // has text. So for an empty field and two selections X and Y the
                            // result is "encodeKey(X), encodeKey(Y)", and for a field holding "a"
                            // it is "a, encodeKey(X), encodeKey(Y)".
                            if (m_typeLabels.getText().length() > 0) {
                                m_typeLabels.append(LABEL_SEPARATOR);
                            }
                            // The field receives the encoded key, not the displayed entry text, so
                            // what is typed into the query matches what TypeEntries encodes.
                            m_typeLabels.append(TypeEntries.getInstance().encodeKey(entries[i]));
                        }
                    }
                }

            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // nothing to do...

            }
        });

        // etimology
        label = m_toolkit.createLabel(parent, Messages.getString("SearchView.etimologyLabels"));
        label.setToolTipText(Messages.getString("SearchView.etimologyLabels.tooltip"));
        data = new GridData();
        data.minimumWidth = getMinWidth(label);
        label.setLayoutData(data);
        label.setForeground(foreground);
        label.setFont(font);
        m_etimologyLabels = m_toolkit.createText(parent, "");
        m_etimologyLabels.setLayoutData(smallTextGridData);
        m_etimologyLabels.addFocusListener(focusListener);
        m_etimologyLabels.setBackground(contentColor);
        m_textActionHandler.addText(m_etimologyLabels);
        button = new Button(parent, SWT.PUSH);
        button.setText(Messages.getString("SearchView.etimologyLabels.openDialog.label"));
        button.setToolTipText(Messages.getString("SearchView.etimologyLabels.openDialog.tooltip"));
        button.setLayoutData(new GridData());
        button.setBackground(componentColor);
        // Same append logic as the type button, over the etymology entries and field.
        button.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                LabelsTreeDialog ld = new LabelsTreeDialog(SearchView.this.getSite().getShell(),
                        EtimologyEntries.getInstance(),
                        Messages.getString("SearchView.EtimologyLabelsDialog.title"),
                        Messages.getString("SearchView.EtimologyLabelsDialog.defaultMessage"),
                        1);
                if (ld.open() == Window.OK) {
                    String[] entries = ld.getSelectedEntries();
                    if (entries != null) {
                        for (int i = 0; i < entries.length; i++) {
                            if (m_etimologyLabels.getText().length() > 0) {
                                m_etimologyLabels.append(LABEL_SEPARATOR);
                            }
                            m_etimologyLabels.append(EtimologyEntries.getInstance().encodeKey(
                                    entries[i]));
                        }
                    }
                }

            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // nothing to do...

            }
        });

        // date
        label = m_toolkit.createLabel(parent, Messages.getString("SearchView.datationLabels"));
        label.setToolTipText(Messages.getString("SearchView.datationLabels.tooltip"));
        data = new GridData();
        data.minimumWidth = getMinWidth(label);
        label.setLayoutData(data);
        label.setForeground(foreground);
        label.setFont(font);
        m_datationLabels = m_toolkit.createText(parent, "");
        m_datationLabels.setLayoutData(smallTextGridData);
        m_datationLabels.addFocusListener(focusListener);
        m_datationLabels.setBackground(contentColor);
        m_textActionHandler.addText(m_datationLabels);
        button = new Button(parent, SWT.PUSH);
        button.setText(Messages.getString("SearchView.datationLabels.openDialog.label"));
        button.setToolTipText(Messages.getString("SearchView.datationLabels.openDialog.tooltip"));
        button.setLayoutData(new GridData());
        button.setBackground(componentColor);
        // Same append logic as the type button, over the datation entries and field.
        button.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                LabelsTreeDialog ld = new LabelsTreeDialog(SearchView.this.getSite().getShell(),
                        DatationEntries.getInstance(),
                        Messages.getString("SearchView.DatationLabelsDialog.title"),
                        Messages.getString("SearchView.DatationLabelsDialog.defaultMessage"),
                        1);
                if (ld.open() == Window.OK) {
                    String[] entries = ld.getSelectedEntries();
                    if (entries != null) {
                        for (int i = 0; i < entries.length; i++) {
                            if (m_datationLabels.getText().length() > 0) {
                                m_datationLabels.append(LABEL_SEPARATOR);
                            }
                            m_datationLabels
                                    .append(DatationEntries.getInstance().encodeKey(entries[i]));
                        }
                    }
                }

            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // nothing to do...

            }
        });

        // Quick Insert Buttonbar
        label = m_toolkit.createLabel(parent, Messages.getString("SearchView.quickInsert.title"));
        label.setToolTipText(Messages.getString("SearchView.quickInsert.title"));
        data = new GridData();
        data.minimumWidth = getMinWidth(label);
        label.setLayoutData(data);
        label.setForeground(foreground);
        label.setFont(font);

        // Spans all three columns of the input grid and holds two sub-bars: the operators on the
        // left and the action buttons on the right.
        Composite buttonbar = m_toolkit.createComposite(parent);
        buttonbar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
        layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        buttonbar.setLayout(layout);

        // operations buttons

        Composite operationsButtonbar = m_toolkit.createComposite(buttonbar);
        operationsButtonbar.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        operationsButtonbar.setLayout(new RowLayout());
        // Operator strings in the same order as the combo labels added below. The combo's
        // selection index picks the string, so both lists must stay aligned. For example, index 2
        // inserts " && !".
        final List<String> operations = new ArrayList<>();
        operations.add(" && ");
        operations.add(" || ");
        operations.add(" && !");
        operations.add(" # ");
        final Combo operationCombo = new Combo(operationsButtonbar, SWT.DROP_DOWN | SWT.READ_ONLY);
        operationCombo.add(Messages.getString("SearchView.quickInsert.and.label"));
        operationCombo.add(Messages.getString("SearchView.quickInsert.or.label"));
        operationCombo.add(Messages.getString("SearchView.quickInsert.andNot.label"));
        operationCombo.add(Messages.getString("SearchView.quickInsert.near.label"));
        // A default selection is required because getSelectionIndex would return -1 with nothing
        // selected, and operations.get(-1) would throw.
        operationCombo.select(0);
        button = new Button(operationsButtonbar, SWT.PUSH);
        button.setBackground(componentColor);
        button.setText(Messages.getString("SearchView.quickInsert.execute.label"));
        button.setToolTipText(Messages.getString("SearchView.quickInsert.execute.tooltip"));
        button.addSelectionListener(new SelectionListener() {

            // Inserts the chosen operator into the last focused field at its caret, replacing any
            // selected text. It then puts focus back on that field and places the caret right
            // after the inserted text, because clicking the button moved focus away.
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (m_activeInputField == null) {
                    // no input field selected
                    return;
                }
                Text inputField = m_activeInputField;
                inputField.insert(operations.get(operationCombo.getSelectionIndex()));
                // Read straight after insert, so pos is the caret just past the operator.
                // Restoring it after setFocus keeps the caret there.
                int pos = inputField.getCaretPosition();
                m_activeInputField.setFocus();
                inputField.setSelection(pos);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // leave blank
            }
        });

        // Action Buttonbar
        Composite searchbuttonbar = m_toolkit.createComposite(buttonbar);
        searchbuttonbar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
        searchbuttonbar.setLayout(new RowLayout());

        m_searchButton = new Button(searchbuttonbar, SWT.PUSH);
        m_searchButton.setText(Messages.getString("SearchView.search"));
        m_searchButton.setToolTipText(Messages.getString("SearchView.search.tooltip"));
        m_searchButton.setBackground(componentColor);
        m_searchButton.addSelectionListener(new SelectionListener() {

            // Builds a Query from all five fields, with empty strings for blank fields, and
            // applies it through setQuery. That also selects the first hit.
            @Override
            public void widgetSelected(SelectionEvent e) {
                Query query = new Query();
                query.putQueryOption("HEADWORD_ADVANCED", m_headwords.getText());
                query.putQueryOption("FULL_TEXT", m_fullText.getText());
                query.putQueryOption("TYPE", m_typeLabels.getText());
                query.putQueryOption("ETIMOLOGY", m_etimologyLabels.getText());
                query.putQueryOption("DATATION", m_datationLabels.getText());
                setQuery(query);

            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // nothing to do...

            }
        });
        Button clearButton = new Button(searchbuttonbar, SWT.PUSH);
        clearButton.setText(Messages.getString("SearchView.clear"));
        clearButton.setToolTipText(Messages.getString("SearchView.clear.tooltip"));
        clearButton.setBackground(componentColor);
        clearButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only the inputs are cleared; the current results, m_query and the history are
                // left as they are.
                m_headwords.setText("");
                m_fullText.setText("");
                m_typeLabels.setText("");
                m_etimologyLabels.setText("");
                m_datationLabels.setText("");

            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // nothing to do...

            }
        });

        Button preferiteButton = new Button(searchbuttonbar, SWT.PUSH);
        preferiteButton.setText(Messages.getString("SearchView.preferite"));
        preferiteButton.setToolTipText(Messages.getString("SearchView.preferite.tooltip"));
        preferiteButton.setBackground(componentColor);
        preferiteButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Copies every row of the current provider, not just the selection, into an array
                // and hands it to the favourites view. Nothing happens if that view cannot be
                // found on the page.
                int size = m_provider.getSize();
                IndexEntry[] entries = new IndexEntry[size];
                for (int i = 0; i < size; i++) {
                    entries[i] = (IndexEntry) m_provider.get(i);

                }
                if (getPreferiteView() != null) {
                    getPreferiteView().addAll(entries);
                }

            }
        });
    }

    /**
     * Ties a Font's native resource to a control's lifetime, so the font is released exactly when
     * that control is disposed.
     */
    private static void disposeWith(Control control, final Font font) {
        control.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                font.dispose();
            }
        });
    }

    /**
     * Estimates the label's text width as the average character width times the number of
     * characters. For example, a 10-character label in a font averaging 7 pixels gives 70. The GC
     * is a native resource and is disposed before returning.
     */
    private int getMinWidth(Label label) {
        int result = 0;
        GC gc = new GC(label);
        gc.setFont(label.getFont());
        FontMetrics fm = gc.getFontMetrics();
        result = fm.getAverageCharWidth() * label.getText().length();
        gc.dispose();
        return result;
    }

    /**
     * Builds the bottom row in a four-column grid: a full-width separator, then a caption, the
     * "current / total" label, and up and down buttons that call previousDocument and
     * nextDocument.
     */
    private void createItemCountArea(Color componentColor, Color contentColor,
            final Composite parent) {
        GridLayout layout = new GridLayout(4, false);
        layout.marginBottom = layout.marginHeight;
        layout.marginHeight = 0;
        parent.setLayout(layout);
        parent.setBackground(componentColor);

        Label label = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        // Spans all 4 columns, so the separator sits alone on its own row above the navigation
        // controls.
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
        label.setBackground(componentColor);
        label = new Label(parent, SWT.NONE);
        label.setBackground(componentColor);
        label.setText(Messages.getString("IndexView.navigation"));
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        m_itemCountLabel = new Label(parent, SWT.NONE);
        // Only this label grabs spare width, which pushes the two navigation buttons to the right
        // edge.
        m_itemCountLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        m_itemCountLabel.setBackground(componentColor);
        m_previousDocumentButton = new Button(parent, SWT.PUSH);
        m_previousDocumentButton.setImage(ImageProvider.getInstance().getUpImage());
        m_previousDocumentButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        m_previousDocumentButton.setToolTipText(Messages.getString("IndexView.previous.tooltip"));
        m_previousDocumentButton.setBackground(componentColor);
        m_previousDocumentButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                previousDocument();

            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // nothing to do
            }
        });
        m_nextDocumentButton = new Button(parent, SWT.PUSH);
        m_nextDocumentButton.setImage(ImageProvider.getInstance().getDownImage());
        m_nextDocumentButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        m_nextDocumentButton.setToolTipText(Messages.getString("IndexView.next.tooltip"));
        m_nextDocumentButton.setBackground(componentColor);
        m_nextDocumentButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                nextDocument();

            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // nothing to do
            }
        });
    }

    /**
     * Overload used by updateLanguages when rebuilding. It re-reads the theme colours because the
     * original ones are not kept in fields.
     */
    private void createResultTable(final Composite parent) {
        IThemeManager themeManager = this.getViewSite().getWorkbenchWindow().getWorkbench()
                .getThemeManager();
        Color componentColor = themeManager.getCurrentTheme().getColorRegistry()
                .get("jalleZo.ui.VIEW_CONTENTBACKGROUND");
        Color contentColor = themeManager.getCurrentTheme().getColorRegistry()
                .get("jalleZo.ui.VIEW_CONTENTCOLOR");

        createResultTable(componentColor, contentColor, parent);

    }

    /**
     * Creates a single-column virtual table sized by m_provider. Rows are materialized only when
     * SWT asks for them, so large result sets do not build every TableItem up front.
     */
    private void createResultTable(Color componentColor, Color contentColor, final Composite parent) {
        IThemeManager themeManager = this.getViewSite().getWorkbenchWindow().getWorkbench()
                .getThemeManager();
        // The list font size comes from the theme, while the face and style stay those of the
        // table's default font.
        int listFontSize = themeManager.getCurrentTheme().getInt("jalleZo.ui.VIEW_LIST_FONTSIZE");

        GridLayout layout = new GridLayout(1, true);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        parent.setLayout(layout);

        m_resultTable = m_toolkit.createTable(parent, SWT.SINGLE | SWT.BORDER
                | SWT.FULL_SELECTION | SWT.VIRTUAL);

        m_resultTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        m_resultTable.setBackground(contentColor);
        m_resultTable.setHeaderVisible(false);
        FontData[] fd = m_resultTable.getFont().getFontData();
        fd[0] = new FontData(fd[0].getName(), listFontSize, fd[0].getStyle());
        Font font = new Font(Display.getCurrent(), fd[0]);
        m_resultTable.setFont(font);
        disposeWith(m_resultTable, font);
        m_resultColumn = new TableColumn(m_resultTable, SWT.LEFT);
        // The only column is kept as wide as the table's client area, both now and on every
        // resize, so the text fills the row without a horizontal scrollbar.
        m_resultColumn.setWidth(getResultWidth());
        m_resultTable.addControlListener(new ControlListener() {

            @Override
            public void controlMoved(ControlEvent e) {
                // nothing to do
            }

            @Override
            public void controlResized(ControlEvent e) {
                m_resultColumn.setWidth(getResultWidth());

            }
        });
        // fills the virtual table items on demand
        m_resultTable.addListener(SWT.SetData, new Listener() {

            @Override
            public void handleEvent(Event event) {

                TableItem item = (TableItem) event.item;
                int tableIndex = m_resultTable.indexOf(item);
                item
                        .setImage(0, ((IndexEntry) m_provider.get(tableIndex)).getLanguage()
                                .getImage());
                item.setText(0, ((IndexEntry) m_provider.get(tableIndex)).getText());

            }
        });

        m_resultTable.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // With SWT.SINGLE, at most one row is selected. Its index is mapped back to the
                // provider entry, which is then published.
                Table source = (Table) e.getSource();
                TableItem[] selection = source.getSelection();
                if (selection != null && selection.length > 0) {
                    IndexEntry entry = (IndexEntry) m_provider
                            .get(source.indexOf(selection[0]));
                    fireIndexSelectionChangedEvent(entry);
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // Tells the virtual table how many rows exist; this count drives the later SetData
        // requests.
        m_resultTable.setItemCount(m_provider.getSize());

    }

    /**
     * The width that the single result column should take: the table's client width, which
     * excludes borders and scrollbar.
     */
    private int getResultWidth() {
        return m_resultTable.getClientArea().width;
    }

    /**
     * Shows the 1-based selected row and the provider size. For example, row index 2 of 10 gives
     * "3 / 10", and no selection gives "- / 10".
     */
    private void updateItemCountLabelText() {
        String text = ((m_resultTable.getSelectionIndex() < 0) ? "-" : ""
                + (m_resultTable.getSelectionIndex() + 1))
                + " / "
                + m_provider.getSize(); //$NON-NLS-1$
        m_itemCountLabel.setText(text);
    }

    /**
     * Common path after any selection change, whether from a click or from programmatic
     * navigation: refresh the counter, show the entry in the detail view if it exists, then update
     * the up/down enablement.
     */
    private void fireIndexSelectionChangedEvent(IndexEntry newSelection) {

        updateItemCountLabelText();
        if (getDetailView() != null) {
            getDetailView().setEntry(newSelection, this);
        }
        updateDocumentNavigationEnablement();

    }

    /**
     * registers the part listener
     * 
     * @param site
     * @throws PartInitException
     */
    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site); // sets the "site" member variable
        m_viewSite = site;

        // The listener is kept in m_partListener so that dispose can remove it.
        site.getPage().addPartListener(m_partListener = new IPartListener() {

            @Override
            public void partActivated(IWorkbenchPart part) {
                // nothing to do here

            }

            @Override
            public void partBroughtToTop(IWorkbenchPart part) {
                // nothing to do here

            }

            @Override
            public void partClosed(IWorkbenchPart part) {
                // nothing to do here

            }

            @Override
            public void partDeactivated(IWorkbenchPart part) {
                // When any SearchView is deactivated, the error text on this view's status line is
                // cleared so an old search error does not linger.
                if (part instanceof SearchView) {
                    IStatusLineManager statusLineManager = getViewSite().getActionBars()
                            .getStatusLineManager();
                    statusLineManager.setErrorMessage(null);
                }

            }

            @Override
            public void partOpened(IWorkbenchPart part) {
                // nothing to do here

            }
        });

    }

    /**
     * Scans the view's toolbar for action contributions whose ids end in "language1" or
     * "language2" and caches those actions. Non-action items are skipped.
     */
    private void initActions() {
        IContributionItem[] items = this.m_viewSite.getActionBars().getToolBarManager().getItems();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof ActionContributionItem) {
                ActionContributionItem aci = (ActionContributionItem) items[i];
                IAction action = aci.getAction();
                if (action.getId().endsWith("language1")) {
                    this.m_language1Action = action;
                } else if (action.getId().endsWith("language2")) {
                    this.m_language2Action = action;
                }
            }
        }

    }

    /**
     * Finds the detail view lazily on first use and caches it. It stays null, and is retried on
     * the next call, while that view is not open.
     */
    private DetailView getDetailView() {
        if (m_detailView == null) {
            m_detailView = (DetailView) (this.m_viewSite.getPage()
                    .findView("jalleZo.ui.views.detail"));
        }
        return m_detailView;
    }

    /**
     * Same lazy lookup and caching as getDetailView, for the favourites view.
     */
    private PreferiteView getPreferiteView() {
        if (m_preferiteView == null) {
            m_preferiteView = (PreferiteView) (this.m_viewSite.getPage()
                    .findView("jalleZo.ui.views.preferite"));
        }
        return m_preferiteView;
    }

    /**
     * Hooks this view into the global print, next and previous actions and creates the text action
     * handler. It must run before any field is registered with that handler.
     */
    private void createActions() {
        ActionUtil.registerGlobalPrintAction(this);
        ActionUtil.registerNextAction(this);
        ActionUtil.registerPreviousAction(this);
        m_textActionHandler = new TextActionHandler(this.getViewSite().getActionBars());

    }

    /**
     * Passing the focus request to the viewer's control.
     */
    @Override
    public void setFocus() {
        // Besides focusing the headword field, makes the search button the shell's default button,
        // so Enter starts a search. It also registers the next and previous document actions on
        // every focus and syncs their enablement.
        m_headwords.setFocus();
        m_viewSite.getShell().setDefaultButton(m_searchButton);
        m_nextDocumentAction = ActionUtil.registerNextDocumentAction(this);
        m_previousDocumentAction = ActionUtil.registerPreviousDocumentAction(this);
        updateDocumentNavigationEnablement();
    }

    /**
     * Set given language as visible.
     * 
     */
    @Override
    public void setVisible(Language language) {
        // Ignored when the language is already visible, so the list never holds duplicates and no
        // needless re-search runs.
        if (!m_visibleLanguages.contains(language)) {
            m_visibleLanguages.add(language);
            System.out.println("Language " + language.getName() + " now visible in IndexView");
            updateLanguages();
        }
    }

    /**
     * Set given language as invisible.
     * 
     */
    @Override
    public void setInvisible(Language language) {
        // remove returns false when the language was not visible, in which case no re-search
        // happens.
        if (m_visibleLanguages.remove(language)) {
            System.out.println("Language " + language.getName() + " now invisible in IndexView");
            updateLanguages();
        }
    }

    /**
     * A language change counts as a new state, so a history entry is recorded.
     */
    private void updateLanguages() {
        updateLanguages(false);
    }

    /**
     * Rebuilds the results for the current query and languages. Unless restoring from history, it
     * first records the current state. It then swaps in a new provider, reports the hit count on
     * the status line and recreates the result table, because a virtual table's rows are tied to
     * the provider it was sized for.
     */
    private void updateLanguages(boolean isFromHistory) {
        if (!isFromHistory) {
            // Skipped when restoring from history, so stepping through the history does not push
            // the restored state back onto it.
            History.getInstance("SearchHistory").addHistoryEntry(
                    new HistoryEntry(m_query, m_visibleLanguages.toArray(new Language[m_visibleLanguages
                            .size()])));
        }
        EntryProvider previousProvider = m_provider;
        IStatusLineManager statusLineManager = getViewSite().getActionBars()
                .getStatusLineManager();

        try {
            statusLineManager.setErrorMessage(null);
            m_provider = EntryProviderFactory.getInstance().getSearchEntryProvider(
                    m_visibleLanguages.toArray(new Language[m_visibleLanguages.size()]), m_query);
        } catch (SearchException se) {
            // On a SearchException the old provider is restored, so the table keeps showing the
            // previous results. The exception's key is shown as a status-line error.
            m_provider = previousProvider;
            statusLineManager.setErrorMessage(Messages.getString(se.getKey()));
        }
        // The message is built from two localized parts around the count. For 12 hits it reads
        // entrysFound1 + " 12 " + entrysFound2.
        if (m_provider.getSize() == 0) {
            statusLineManager.setMessage(Messages.getString("SearchView.noEntrysFound"));
        } else {
            statusLineManager.setMessage(Messages.getString("SearchView.entrysFound1") + " "
                    + m_provider.getSize() + " " + Messages.getString("SearchView.entrysFound2"));
        }
        if (m_resultTable != null) {

            // Disposing every child of the result area removes the old table with its font and
            // listeners. createResultTable then builds a new one sized to the new provider.
            Control[] children = m_resultArea.getChildren();
            for (int i = 0; i < children.length; i++) {
                children[i].dispose();
            }
            createResultTable(m_resultArea);
            // layout(true) flushes cached sizes so the new table gets laid out inside the area.
            m_resultArea.layout(true);
            m_resultArea.redraw();
            updateItemCountLabelText();
        }
        m_resultTable.setFocus();
        updateDocumentNavigationEnablement();

    }

    /** implementation of DocumentNavigateable* */

    /**
     * @return Returns whether there is a next document
     */
    @Override
    public boolean hasNextDocument() {
        // Shows whether a next row can be selected. With no selection, any non-empty table counts
        // as having a next row, because nextDocument then selects row 0. For example, in a 5-row
        // table with row 4 selected, the result is false.
        if (m_resultTable.getItemCount() <= 0) {
            return false;
        }
        TableItem[] selection = m_resultTable.getSelection();
        TableItem currentSelection = (selection != null && selection.length != 0) ? selection[0]
                : null;

        if (currentSelection == null) {
            return true;
        }
        if (m_resultTable.indexOf(currentSelection) >= (m_resultTable.getItemCount() - 1)) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * @return Returns whether there is a previous document
     */
    @Override
    public boolean hasPreviousDocument() {
        // Mirrors hasNextDocument. With rows but no selection it is true, because previousDocument
        // then selects row 0. With row 0 selected it is false.
        if (m_resultTable.getItemCount() <= 0) {
            return false;
        }
        TableItem[] selection = m_resultTable.getSelection();
        TableItem currentSelection = (selection != null && selection.length != 0) ? selection[0]
                : null;

        if (currentSelection == null) {
            return true;
        }
        if (m_resultTable.indexOf(currentSelection) <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Selects the next entry in list
     */
    @Override
    public void nextDocument() {

        // Moves the selection down one row, or to row 0 if nothing is selected. At the last row it
        // returns without firing anything.
        TableItem[] selection = m_resultTable.getSelection();
        TableItem currentSelection = (selection != null && selection.length != 0) ? selection[0]
                : null;
        m_resultTable.setFocus();
        if (currentSelection == null) {
            m_resultTable.setSelection(0);
        } else {
            if (m_resultTable.indexOf(currentSelection) == (m_resultTable.getItemCount() - 1)) {
                // already at the last entry
                return;
            } else {
                m_resultTable.setSelection(m_resultTable.indexOf(currentSelection) + 1);
            }
        }
        Event event = new Event();
        event.item = m_resultTable;
        event.widget = m_resultTable;
        // setSelection does not raise a selection event by itself, so one is fired by hand. The
        // table's selection listener then updates the counter, the detail view and the navigation
        // enablement.
        m_resultTable.notifyListeners(SWT.Selection, event);

    }

    /**
     * Selects the previous entry in list
     */
    @Override
    public void previousDocument() {
        // Moves the selection up one row, or to row 0 if nothing is selected. At row 0 it returns
        // without firing anything.
        TableItem[] selection = m_resultTable.getSelection();
        TableItem currentSelection = (selection != null && selection.length != 0) ? selection[0]
                : null;
        m_resultTable.setFocus();
        if (currentSelection == null) {
            m_resultTable.setSelection(0);
        } else {
            if (m_resultTable.indexOf(currentSelection) <= 0) {
                // already at the first entry
                return;
            } else {
                m_resultTable.setSelection(m_resultTable.indexOf(currentSelection) - 1);
            }
        }
        Event event = new Event();
        event.item = m_resultTable;
        event.widget = m_resultTable;
        // Fired by hand, as in nextDocument, so the detail view and the counter follow the new
        // selection.
        m_resultTable.notifyListeners(SWT.Selection, event);
    }

    /**
     * Restores a recorded search: the query, the input fields and the visible languages. It
     * re-runs the search with isFromHistory set, so no new history entry is created.
     */
    @Override
    public void setHistoryEntry(HistoryEntry entry) {
        m_query = entry.getQuery();
        setInputValues(m_query);
        // A fresh list replaces the old one rather than clearing it.
        m_visibleLanguages = new ArrayList<>();
        m_visibleLanguages.addAll(Arrays.asList(entry.getLanguages()));
        updateLanguages(true);

    }

    /**
     * Copies a query's options into the five fields, using an empty string for any missing option.
     * A null query clears all of them.
     */
    private void setInputValues(Query query) {

        if (query == null) {
            m_fullText.setText("");
            m_headwords.setText("");
            m_typeLabels.setText("");
            m_etimologyLabels.setText("");
            m_datationLabels.setText("");

        } else {
            String value = query.getQueryOption("FULL_TEXT");
            m_fullText.setText((value == null) ? "" : value);
            value = query.getQueryOption("HEADWORD_ADVANCED");
            m_headwords.setText((value == null) ? "" : value);
            value = query.getQueryOption("DATATION");
            m_datationLabels.setText((value == null) ? "" : value);
            value = query.getQueryOption("ETIMOLOGY");
            m_etimologyLabels.setText((value == null) ? "" : value);
            value = query.getQueryOption("TYPE");
            m_typeLabels.setText((value == null) ? "" : value);

        }

    }

    /**
     * Resolves the toolbar action on first use through initActions. It stays null if the toolbar
     * has no matching item.
     */
    private IAction getLanguage1Action() {
        if (m_language1Action == null) {
            initActions();
        }
        return m_language1Action;
    }

    private IAction getLanguage2Action() {
        if (m_language2Action == null) {
            initActions();
        }
        return m_language2Action;
    }

    /**
     * Default search entry point: applies the query and selects the first hit.
     */
    @Override
    public void setQuery(Query query) {
        setQuery(query, true);
    }

    /**
     * Stores the query, mirrors it into the fields and rebuilds the results, which also records
     * history. With selectFirst, it selects row 0 and fires a selection event so that the detail
     * view shows the first hit.
     */
    @Override
    public void setQuery(Query query, boolean selectFirst) {
        m_query = query;
        setInputValues(query);
        updateLanguages();
        if (selectFirst) {
            m_resultTable.select(0);
            Event event = new Event();
            event.item = m_resultTable;
            event.widget = m_resultTable;
            m_resultTable.notifyListeners(SWT.Selection, event);
        }
    }

    /**
     * Does nothing until setFocus has created both document actions. The XOR is true only when an
     * action's enablement differs from what hasNextDocument or hasPreviousDocument reports. For
     * example, if the next action is enabled but the last row is selected, true ^ false is true,
     * so the action and the down button are disabled together.
     */
    private void updateDocumentNavigationEnablement() {
        if ((m_nextDocumentAction == null) || (m_previousDocumentAction == null)) {
            return;

        }
        if (m_nextDocumentAction.isEnabled() ^ hasNextDocument()) {
            // enablement of action differs from navigatable support
            m_nextDocumentAction.setEnabled(hasNextDocument());
            m_nextDocumentButton.setEnabled(hasNextDocument());
        }
        if (m_previousDocumentAction.isEnabled() ^ hasPreviousDocument()) {
            // enablement of action differs from navigatable support
            m_previousDocumentAction.setEnabled(hasPreviousDocument());
            m_previousDocumentButton.setEnabled(hasPreviousDocument());
        }

    }

    @Override
    public void dispose() {
        // Removes the listener that init added, before the superclass tears the part down.
        m_viewSite.getPage().removePartListener(m_partListener);
        super.dispose();
    }

    /**
     * exports this view's content in a simple Format (one entry per line with the text from the
     * current view).
     */
    @Override
    public void export() {
        // Nothing is written if the file dialog is cancelled.
        final File selected = openFileDialog();
        if (selected != null) {
            // The write runs inside a SafeRunnable through Platform.run, so a runtime exception
            // from the provider or the writer is reported by the platform instead of reaching the
            // UI thread.
            SafeRunnable runnable = new SafeRunnable() {
                @Override
                public void run() throws IOException {

                    BufferedWriter fw = null;
                    try {
                        // Opening the FileWriter truncates any existing file. openFileDialog has
                        // already asked before returning such a path.
                        fw = new BufferedWriter(new FileWriter(selected));
                        // The output is a header line with the query summary, a line with the hit
                        // count, and then one line of entry text per result, in provider order.
                        int size = m_provider.getSize();
                        // write query information
                        fw.write(Messages.getString("Export.queryString") + " " + buildQueryString());
                        fw.newLine();
                        // write num of entries found
                        fw.write(Messages.getString("Export.entriesFound") + " " + size);
                        fw.newLine();
                        // write list
                        for (int i = 0; i < size; i++) {
                            fw.write(((IndexEntry) m_provider.get(i)).getText());
                            fw.newLine();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        MessageDialog.openError(getSite().getShell(), Messages
                                .getString("Export.error.title"),
                                Messages.getString("Export.error.message") + "\n"
                                        + e.getLocalizedMessage());
                    } finally {
                        if (fw != null) {
                            try {
                                fw.close();
                            } catch (IOException e1) {
                                // ignored
                            }
                        }
                    }
                }
            };
            Platform.run(runnable);
        }
    }

    /**
     * opens a filedialog and returns the chosen file
     * 
     * @return the chosen file
     */
    private File openFileDialog() {
        // Asks for a save path, filtering on *.txt by default. If the chosen file exists and the
        // user declines to overwrite it, the dialog reopens, so the result is a path the user
        // accepted or null on cancel.
        FileDialog fd = new FileDialog(getSite().getShell(), SWT.SAVE);
        fd.setText(Messages.getString("Export.save"));
        fd.setFileName(Messages.getString("Export.filename"));
        String[] filterExt = {"*.txt", "*.*"};
        fd.setFilterExtensions(filterExt);
        String selected = fd.open();
        if (selected == null) {
            return null;
        } else {
            File file = new File(selected);
            if (file.exists()) {
                boolean replaceFile = MessageDialog
                        .openQuestion(getSite().getShell(), Messages
                                .getString("Export.overwrite.title"), Messages.getString(
                                "Export.overwrite.message", new Object[] {selected}));
                if (!replaceFile) {
                    // Each refusal opens a new dialog one call deeper, until the user picks a new
                    // name, agrees to overwrite or cancels.
                    return openFileDialog(); // recursive call
                }
            }
            return file;
        }
    }

    /**
     * builds a string representation ovt the query given to the entryprovider
     * 
     * @return a string representation ovt the query given to the entryprovider
     */
    private StringBuffer buildQueryString() {
        // Summarizes the provider's own query as "label = value" pairs joined by ", ". Options
        // that are null, empty or keyed "ID" are left out. A provider that is not a
        // SearchEntryProvider yields an empty buffer. For example, headwords "casa" plus an empty
        // full text gives just "<headwords label> = casa". Pair order follows the key set's
        // iteration order.
        StringBuffer result = new StringBuffer();
        if (m_provider instanceof SearchEntryProvider) {
            SearchEntryProvider luceneSearchEntryProvider = (SearchEntryProvider) m_provider;
            Query query = luceneSearchEntryProvider.getQuery();
            Set keySet = query.getQueryKeySet();
            Iterator iter = keySet.iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String value = query.getQueryOption(key);
                // Blank options are skipped, so fields the user left empty do not appear in the
                // export header.
                if ((value != null) && !("".equals(value))
                        && !(key.equals("ID"))) {
                    if (result.length() > 0) {
                        result.append(", ");
                    }
                    result.append(translateQueryOption(key, value));
                }
            }
        }
        return result;
    }

    /**
     * Renders one option as its translated keyword, " = " and the raw value. It is protected, so
     * subclasses can change how one option is rendered in the export.
     */
    protected String translateQueryOption(String key, String value) {
        return translateQueryKeyword(key) + " = " + value;
    }

    /**
     * translates the query keyword to a translated label
     * 
     * @param key
     *            the key
     * @return the translated keyword
     */
    private String translateQueryKeyword(String key) {
        // Maps known query keys to their localized field labels. Any other key is returned
        // unchanged, so it still appears in the summary under its raw name.
        String myKey = key;
        if (key.equals("HEADWORD_ADVANCED")) {
            myKey = Messages.getString("SearchView.headwords");
        } else if (key.equals("FULL_TEXT")) {
            myKey = Messages.getString("SearchView.fullText");
        } else if (key.equals("CATEGORY")) {
            myKey = Messages.getString("SearchView.usageLabels");
        } else if (key.equals("PHRASEOLOGY")) {
            myKey = Messages.getString("SearchView.praseology");
        } else if (key.equals("AUTHORS")) {
            myKey = Messages.getString("SearchView.authorsLabels");
        } else if (key.equals("GOVERN")) {
            myKey = Messages.getString("SearchView.governLabels");
        } else if (key.equals("ETIMOLOGY")) {
            myKey = Messages.getString("SearchView.etimologyLabels");
        } else if (key.equals("DATATION")) {
            myKey = Messages.getString("SearchView.datationLabels");
        }
        return myKey;
    }

}
