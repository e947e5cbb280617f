/*
 * Dialog listing every label of a LabelEntries as a top-level, checkable tree item. On OK it
 * gathers the texts of the checked items, in display order, into m_selectedEntries before the
 * dialog closes. getSelectedEntries returns them afterwards. The given title is used both as the
 * window caption and as the title-area heading.
 */
package jallezo.ui.core.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Dialog showing the labels of a LabelEntries in a checkable tree.
 */
public class LabelsTreeDialog extends TitleAreaDialog {
	private LabelEntries m_entries;
	private String m_title;
	private String m_message;
	private Tree m_tree;
	private String[] m_selectedEntries;

	public LabelsTreeDialog(Shell parentShell, LabelEntries entries, String title, String message,
			int style) {
		super(parentShell);
		m_entries = entries;
		m_title = title;
		m_message = message;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(m_title);
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(m_title);
		setMessage(m_message);
		m_tree = new Tree(area, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// A height hint of 250 pixels makes a long label list scroll inside the tree instead of
		// stretching the dialog.
		data.heightHint = 250;
		m_tree.setLayoutData(data);
		String[] labels = m_entries.getLabels();
		for (int i = 0; i < labels.length; i++) {
			TreeItem item = new TreeItem(m_tree, SWT.NONE);
			item.setText(labels[i]);
		}
		return area;
	}

	protected void okPressed() {
		// The checked items are read here because the tree is disposed once super.okPressed closes
		// the dialog. Cancelling leaves the result null, and OK with nothing checked gives an
		// empty array.
		List checked = new ArrayList();
		TreeItem[] items = m_tree.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getChecked()) {
				checked.add(items[i].getText());
			}
		}
		m_selectedEntries = (String[]) checked.toArray(new String[checked.size()]);
		super.okPressed();
	}

	/**
	 * @return the labels checked when OK was pressed, or null
	 */
	public String[] getSelectedEntries() {
		return m_selectedEntries;
	}
}
