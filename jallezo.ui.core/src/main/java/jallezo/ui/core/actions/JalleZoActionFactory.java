/*
 * Factories of the window's jalleZo actions. For a given window, each constant creates one of four
 * kinds of action. A WindowAction steps a named History and shows the result in the Detail or
 * Search view. A RetargetAction takes its handler from whichever active part has set one. A
 * LinkAction opens an address from the messages in the system browser. The fourth kind runs the
 * licence check. Labels come from Messages keys, and images come from registry keys extended by
 * .small.enabled and .small.disabled.
 */
package jallezo.ui.core.actions;

import de.pansoft.lm.spi.license.LicenseProcessor;
import de.pansoft.lm.spi.license.LicenseProcessorFactory;

import jallezo.ui.core.actions.viewselection.History;
import jallezo.ui.core.dialogs.license.LicenseEventListener;
import jallezo.ui.core.search.IndexEntry;
import jallezo.ui.core.views.DetailView;
import jallezo.ui.core.views.ISearchView;
import jallezo.ui.core.views.ImageProvider;
import jallezo.ui.core.views.Messages;
import jallezo.ui.core.views.utils.HistoryEntry;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RetargetAction;

/**
 * The jalleZo actions of the window's menus.
 */
public abstract class JalleZoActionFactory extends ActionFactory {

	protected JalleZoActionFactory(String actionId) {
		super(actionId);
	}

	/** Shows the previous entry of the history of opened entries in the Detail view. */
	public static final ActionFactory MENU_HISTORY_BACK = new JalleZoActionFactory("jalleZo.ui.actions.historyBack") {
		public IWorkbenchAction create(IWorkbenchWindow window) {
			// back returns null at the oldest entry, and showEntry then does nothing.
			return new WindowAction(window, getId(), "Action.historyBack", "actions.navigation.historyback") {
				public void run() {
					showEntry(m_window, History.getInstance("EntryHistory").back());
				}
			};
		}
	};

	/** Shows the next entry of the history of opened entries in the Detail view. */
	public static final ActionFactory MENU_HISTORY_FORWARD = new JalleZoActionFactory("jalleZo.ui.actions.historyForward") {
		public IWorkbenchAction create(IWorkbenchWindow window) {
			return new WindowAction(window, getId(), "Action.historyForward", "actions.navigation.historyforward") {
				public void run() {
					// forward returns null at the newest entry, which showEntry ignores.
					showEntry(m_window, History.getInstance("EntryHistory").forward());
				}
			};
		}
	};

	/** Shows the previous search of the search history in the Search view. */
	public static final ActionFactory MENU_SEARCHHISTORY_BACK = new JalleZoActionFactory("jalleZo.ui.actions.searchHistoryBack") {
		public IWorkbenchAction create(IWorkbenchWindow window) {
			return new WindowAction(window, getId(), "Action.searchHistoryBack", "actions.navigation.searchhistoryback") {
				public void run() {
					// SearchHistory is a History separate from EntryHistory, keyed by its own
					// name, so stepping through searches never moves the entry position.
					showSearch(m_window, History.getInstance("SearchHistory").back());
				}
			};
		}
	};

	/** Shows the next search of the search history in the Search view. */
	public static final ActionFactory MENU_SEARCHHISTORY_FORWARD = new JalleZoActionFactory("jalleZo.ui.actions.searchHistoryForward") {
		public IWorkbenchAction create(IWorkbenchWindow window) {
			return new WindowAction(window, getId(), "Action.searchHistoryForward", "actions.navigation.searchhistoryforward") {
				public void run() {
					showSearch(m_window, History.getInstance("SearchHistory").forward());
				}
			};
		}
	};

	/** Retargetable: the active part's next document. */
	public static final ActionFactory MENU_NEXT_DOCUMENT = new JalleZoActionFactory("jalleZo.ui.actions.nextDocument") {
		public IWorkbenchAction create(IWorkbenchWindow window) {
			// Disabled until the active part sets a global handler under this id, as ActionUtil
			// does for the next-document action.
			return createRetargetAction(window, getId(), "Action.nextDocument", "actions.navigation.nextdocument");
		}
	};

	/** Retargetable: the active part's previous document. */
	public static final ActionFactory MENU_PREVIOUS_DOCUMENT = new JalleZoActionFactory("jalleZo.ui.actions.previousDocument") {
		public IWorkbenchAction create(IWorkbenchWindow window) {
			return createRetargetAction(window, getId(), "Action.previousDocument", "actions.navigation.previousdocument");
		}
	};

	/** Retargetable: the next highlight in the shown entry. */
	public static final ActionFactory MENU_NEXT_IN_DOCUMENT = new JalleZoActionFactory("jalleZo.ui.actions.nextInDocument") {
		public IWorkbenchAction create(IWorkbenchWindow window) {
			return createRetargetAction(window, getId(), "Action.nextInDocument", "actions.navigation.nextindocument");
		}
	};

	/** Retargetable: the previous highlight in the shown entry. */
	public static final ActionFactory MENU_PREVIOUS_IN_DOCUMENT = new JalleZoActionFactory("jalleZo.ui.actions.previousInDocument") {
		public IWorkbenchAction create(IWorkbenchWindow window) {
			return createRetargetAction(window, getId(), "Action.previousInDocument", "actions.navigation.previousindocument");
		}
	};

	public static final ActionFactory EDITORE_LINK = new JalleZoActionFactory("jalleZo.ui.actions.editoreLink") {
		public IWorkbenchAction create(IWorkbenchWindow window) {
			// The address is read from Messages under Action.editoreLink.url.
			return new LinkAction(window, getId(), "Action.editoreLink", "actions.externalLink.hoepliEditore");
		}
	};

	public static final ActionFactory ELEXICO_LINK = new JalleZoActionFactory("jalleZo.ui.actions.elexicoLink") {
		public IWorkbenchAction create(IWorkbenchWindow window) {
			return new LinkAction(window, getId(), "Action.elexicoLink", "actions.externalLink.elexico");
		}
	};

	public static final ActionFactory PRIVACY_LINK = new JalleZoActionFactory("jalleZo.ui.actions.privacyLink") {
		public IWorkbenchAction create(IWorkbenchWindow window) {
			return new LinkAction(window, getId(), "Action.privacyLink", "actions.externalLink.privacy");
		}
	};

	public static final ActionFactory LICENSE_LINK = new JalleZoActionFactory("jalleZo.ui.actions.licenseLink") {
		public IWorkbenchAction create(IWorkbenchWindow window) {
			return new LinkAction(window, getId(), "Action.licenseLink", "actions.externalLink.privacy");
		}
	};

	/** Checks the licence again and tells the user the answer. */
	public static final ActionFactory LICENSE = new JalleZoActionFactory("jalleZo.ui.actions.license") {
		public IWorkbenchAction create(IWorkbenchWindow window) {
			return new WindowAction(window, getId(), "Action.license", "actions.activate") {
				public void run() {
					// The listener is attached before processLicense so that it records the answer
					// and shows the error dialog if the licence is invalid.
					LicenseProcessor lp = LicenseProcessorFactory.getInstance().getLicenseProcessor();
					LicenseEventListener lel = new LicenseEventListener(m_window.getShell().getDisplay());
					lp.addLicenseListener(lel);
					lp.processLicense(1);
					// procede is read after processLicense returns, so the success message appears
					// only if the answer came before that return.
					lp.removeLicenseListener(lel);
					// An invalid licence was already reported by the listener's own error dialog,
					// so only the valid case is confirmed here.
					if (lel.procede()) {
						MessageDialog.openInformation(m_window.getShell(), Messages
								.getString("LicenseEventListener.title"), Messages
								.getString("LicenseEventListener.valid"));
					}
				}
			};
		}
	};

	/**
	 * An action of a window, with the label of the given Messages key and the images of the given
	 * image registry key.
	 */
	private static class WindowAction extends Action implements IWorkbenchAction {
		/**
		 * Protected so that the run methods of the anonymous subclasses can reach the window;
		 * dispose sets it to null.
		 */
		protected IWorkbenchWindow m_window;

		WindowAction(IWorkbenchWindow window, String id, String labelKey, String imageKey) {
			m_window = window;
			setId(id);
			setText(Messages.getString(labelKey));
			// e.g. image key actions.activate gives actions.activate.small.enabled here and
			// actions.activate.small.disabled below.
			setImageDescriptor(getRegistryImage(imageKey + ".small.enabled"));
			setDisabledImageDescriptor(getRegistryImage(imageKey + ".small.disabled"));
		}

		public void dispose() {
			m_window = null;
		}
	}

	/**
	 * Opens the address kept in the messages under the label key + ".url" in the system's browser.
	 */
	private static class LinkAction extends WindowAction {
		private String m_urlKey;

		LinkAction(IWorkbenchWindow window, String id, String labelKey, String imageKey) {
			super(window, id, labelKey, imageKey);
			// e.g. label key Action.privacyLink gives the address key Action.privacyLink.url.
			m_urlKey = labelKey + ".url";
		}

		public void run() {
			// Program.launch hands the address to the program the operating system associates with
			// it.
			Program.launch(Messages.getString(m_urlKey));
		}
	}

	private static IWorkbenchAction createRetargetAction(IWorkbenchWindow window, String id,
			String labelKey, String imageKey) {
		// The retarget id is the factory id, which is also the global action handler id that
		// ActionUtil sets; that shared id links a part's handler to this menu action.
		RetargetAction action = new RetargetAction(id, Messages.getString(labelKey));
		action.setImageDescriptor(getRegistryImage(imageKey + ".small.enabled"));
		action.setDisabledImageDescriptor(getRegistryImage(imageKey + ".small.disabled"));
		// As a part listener, the action takes the global handler of each part that becomes
		// active.
		window.getPartService().addPartListener(action);
		IWorkbenchPart part = window.getPartService().getActivePart();
		// Without this call, an action created after a part became active would have no handler
		// until the next activation.
		if (part != null) {
			action.partActivated(part);
		}
		return action;
	}

	private static void showEntry(IWorkbenchWindow window, Object entry) {
		IWorkbenchPage page = window.getActivePage();
		// A null entry means the history had no step to take, e.g. back at the oldest entry.
		if (entry == null || page == null) {
			return;
		}
		// findView returns null if the Detail view is not open on the page, and then nothing is
		// shown.
		DetailView view = (DetailView) page.findView("jalleZo.ui.views.detail");
		if (view != null) {
			view.setEntry((IndexEntry) entry, page.getActivePart());
		}
	}

	private static void showSearch(IWorkbenchWindow window, Object entry) {
		IWorkbenchPage page = window.getActivePage();
		if (entry == null || page == null) {
			return;
		}
		// Steps are shown only if the Search view is open on the active page.
		ISearchView view = (ISearchView) page.findView("jalleZo.ui.views.search");
		if (view != null) {
			view.setHistoryEntry((HistoryEntry) entry);
		}
	}

	/**
	 * @return the image of the given key in the image registry of the jalleZo.ui plug-in
	 *         (null outside the running program)
	 */
	static ImageDescriptor getRegistryImage(String key) {
		// If the registry is null, the images are null and the actions show no image.
		ImageRegistry registry = ImageProvider.getInstance().getImageRegistry();
		return (registry == null) ? null : registry.getDescriptor(key);
	}
}
