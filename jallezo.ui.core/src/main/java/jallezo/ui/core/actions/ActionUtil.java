package jallezo.ui.core.actions;

import jallezo.ui.core.actions.navigateable.NextDocumentAction;
import jallezo.ui.core.actions.navigateable.PreviousDocumentAction;
import jallezo.ui.core.views.DetailView;
import jallezo.ui.core.views.DocumentNavigateable;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Sets a view's handlers of the window's actions.
 */
public class ActionUtil {

	/**
	 * Only static helpers; never instantiated.
	 */
	private ActionUtil() {
	}

	/**
	 * Makes the part (a DocumentNavigateable) the handler of the next-document action.
	 */
	public static NextDocumentAction registerNextDocumentAction(IViewPart part) {
		// The part must implement DocumentNavigateable, else the cast throws ClassCastException.
		NextDocumentAction action = new NextDocumentAction((DocumentNavigateable) part);
		setHandler(part, JalleZoActionFactory.MENU_NEXT_DOCUMENT.getId(), action);
		return action;
	}

	/**
	 * Makes the part (a DocumentNavigateable) the handler of the previous-document action.
	 */
	public static PreviousDocumentAction registerPreviousDocumentAction(IViewPart part) {
		PreviousDocumentAction action = new PreviousDocumentAction((DocumentNavigateable) part);
		setHandler(part, JalleZoActionFactory.MENU_PREVIOUS_DOCUMENT.getId(), action);
		return action;
	}

	/**
	 * While the part is active, the next-in-document action selects the Detail view's next highlight.
	 */
	public static void registerNextAction(final IViewPart part) {
		// The Detail view is looked up on each run, so the handler works whatever the view's
		// state; with no Detail view open it does nothing.
		setHandler(part, JalleZoActionFactory.MENU_NEXT_IN_DOCUMENT.getId(), new Action() {
			public void run() {
				DetailView view = getDetailView(part);
				if (view != null) {
					view.nextHighlight();
				}
			}
		});
	}

	/**
	 * While the part is active, the previous-in-document action selects the Detail view's previous
	 * highlight.
	 */
	public static void registerPreviousAction(final IViewPart part) {
		setHandler(part, JalleZoActionFactory.MENU_PREVIOUS_IN_DOCUMENT.getId(), new Action() {
			public void run() {
				DetailView view = getDetailView(part);
				if (view != null) {
					view.previousHighlight();
				}
			}
		});
	}

	/**
	 * While the part is active, the workbench's print command (Ctrl+P) prints the entry shown in
	 * the Detail view.
	 */
	public static void registerGlobalPrintAction(final IViewPart part) {
		// Activated through the part site's handler service, so the print handler applies only
		// while this part is active.
		IHandlerService handlerService = (IHandlerService) part.getSite().getService(IHandlerService.class);
		handlerService.activateHandler("org.eclipse.ui.file.print", new ActionHandler(new Action() {
			public void run() {
				DetailView view = getDetailView(part);
				if (view != null) {
					view.print();
				}
			}
		}));
	}

	private static void setHandler(IViewPart part, String id, IAction action) {
		IActionBars actionBars = part.getViewSite().getActionBars();
		// Binds the window's retarget action of this id to the handler while the part is active;
		// updateActionBars makes menus and toolbar pick it up now.
		actionBars.setGlobalActionHandler(id, action);
		actionBars.updateActionBars();
	}

	private static DetailView getDetailView(IViewPart part) {
		// Null when the Detail view is not open on the part's page.
		return (DetailView) part.getSite().getPage().findView("jalleZo.ui.views.detail");
	}
}
