/*
 * Creates the window's actions and arranges most of them into three menus. The workbench's
 * ActionBarAdvisor calls makeActions before fillMenuBar, and the fields carry each action from the
 * first call to the second. Every created action is passed to register so the advisor owns it.
 * Copy, cut and paste are registered as global actions, but they are kept in no field and placed
 * in no menu.
 */
package jalleZo.ui.application;

import jallezo.ui.core.actions.JalleZoActionFactory;
import jallezo.ui.core.actions.ExportAction;
import jallezo.ui.core.views.Messages;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	/**
	 * Every field stays null until makeActions assigns it, and fillMenuBar depends on makeActions
	 * having run first.
	 */
	private ActionFactory.IWorkbenchAction exitAction;

	private ActionFactory.IWorkbenchAction aboutAction;

	private ActionFactory.IWorkbenchAction helpAction;

	private ActionFactory.IWorkbenchAction resetPerspectiveAction;

	private ActionFactory.IWorkbenchAction menuHistoryForwardAction;

	private ActionFactory.IWorkbenchAction menuHistoryBackAction;

	private ActionFactory.IWorkbenchAction menuNextDocumentAction;

	private ActionFactory.IWorkbenchAction menuPreviousDocumentAction;

	private ActionFactory.IWorkbenchAction menuNextInDocumentAction;

	private ActionFactory.IWorkbenchAction menuPreviousInDocumentAction;

	private ActionFactory.IWorkbenchAction menuSearchHistoryBackAction;

	private ActionFactory.IWorkbenchAction menuSearchHistoryForwardAction;

	private ActionFactory.IWorkbenchAction editoreLinkAction;

	private ActionFactory.IWorkbenchAction elexicoLinkAction;

	private ActionFactory.IWorkbenchAction licenseAction;

	private ActionFactory.IWorkbenchAction privacyLinkAction;

	private ActionFactory.IWorkbenchAction exportAction;

	private ActionFactory.IWorkbenchAction licenseLinkAction;

	/**
	 * The configurer passed to super is the one getActionBarConfigurer returns later, inside
	 * registerAsGlobal.
	 */
	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	/**
	 * register makes the advisor dispose each action when the advisor itself is disposed, and
	 * hooks the action into key bindings. So any new action added here needs its own register
	 * call.
	 */
	protected void makeActions(final IWorkbenchWindow window) {
		// Building generic actions
		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);
		aboutAction = ActionFactory.ABOUT.create(window);
		register(aboutAction);
		helpAction = ActionFactory.HELP_CONTENTS.create(window);
		register(helpAction);
		// ExportAction is constructed directly rather than through a factory, so it must implement
		// IWorkbenchAction to fit this field.
		exportAction = new ExportAction(window);
		register(exportAction);
		resetPerspectiveAction = ActionFactory.RESET_PERSPECTIVE.create(window);
		register(resetPerspectiveAction);
		menuHistoryBackAction = JalleZoActionFactory.MENU_HISTORY_BACK
				.create(window);
		register(menuHistoryBackAction);
		menuHistoryForwardAction = JalleZoActionFactory.MENU_HISTORY_FORWARD
				.create(window);
		register(menuHistoryForwardAction);
		menuNextDocumentAction = JalleZoActionFactory.MENU_NEXT_DOCUMENT
				.create(window);
		register(menuNextDocumentAction);
		menuPreviousDocumentAction = JalleZoActionFactory.MENU_PREVIOUS_DOCUMENT
				.create(window);
		register(menuPreviousDocumentAction);
		menuNextInDocumentAction = JalleZoActionFactory.MENU_NEXT_IN_DOCUMENT
				.create(window);
		register(menuNextInDocumentAction);
		menuPreviousInDocumentAction = JalleZoActionFactory.MENU_PREVIOUS_IN_DOCUMENT
				.create(window);
		register(menuPreviousInDocumentAction);
		licenseLinkAction = JalleZoActionFactory.LICENSE_LINK.create(window);
		register(licenseLinkAction);
		// Global copy/cut/paste actions
		registerAsGlobal(ActionFactory.COPY.create(window));
		registerAsGlobal(ActionFactory.CUT.create(window));
		registerAsGlobal(ActionFactory.PASTE.create(window));
		menuSearchHistoryBackAction = JalleZoActionFactory.MENU_SEARCHHISTORY_BACK.create(window);
		register(menuSearchHistoryBackAction);
		menuSearchHistoryForwardAction = JalleZoActionFactory.MENU_SEARCHHISTORY_FORWARD.create(window);
		register(menuSearchHistoryForwardAction);
		editoreLinkAction = JalleZoActionFactory.EDITORE_LINK.create(window);
		register(editoreLinkAction);
		licenseAction = JalleZoActionFactory.LICENSE.create(window);
		register(licenseAction);
		elexicoLinkAction = JalleZoActionFactory.ELEXICO_LINK.create(window);
		register(elexicoLinkAction);
		privacyLinkAction = JalleZoActionFactory.PRIVACY_LINK.create(window);
		register(privacyLinkAction);
	}
	
	
	/**
	 * Hands the action to the configurer's global-action registration and then also registers it
	 * with the advisor like every other action.
	 */
	private void registerAsGlobal(final IAction action) {
		getActionBarConfigurer().registerGlobalAction(action);
		register(action);
	}

	/**
	 * Each MenuManager gets a translated label from Messages plus a fixed id. The menus are built
	 * completely before being added to the bar.
	 */
	protected void fillMenuBar(final IMenuManager menuBar) {
		final MenuManager navigateMenu = new MenuManager(Messages.getString("Menu.navigate"),"navigate");
		navigateMenu.add(menuHistoryBackAction);
		navigateMenu.add(menuHistoryForwardAction);
		// Separators split the navigate menu into four back/forward pairs: history, search
		// history, document, and position within a document.
		navigateMenu.add(new Separator());
		navigateMenu.add(menuSearchHistoryBackAction);
		navigateMenu.add(menuSearchHistoryForwardAction);
		navigateMenu.add(new Separator());
		navigateMenu.add(menuPreviousDocumentAction);
		navigateMenu.add(menuNextDocumentAction);
		navigateMenu.add(new Separator());
		navigateMenu.add(menuPreviousInDocumentAction);
		navigateMenu.add(menuNextInDocumentAction);
		final MenuManager optionMenu = new MenuManager(Messages.getString("Menu.option"),"option");
		// The option menu groups help, then export and reset, then two external links, then
		// privacy and license links, and ends with about.
		optionMenu.add(helpAction);
		optionMenu.add(new Separator());
		optionMenu.add(exportAction);
		optionMenu.add(resetPerspectiveAction);
		optionMenu.add(new Separator());
		optionMenu.add(elexicoLinkAction);
		optionMenu.add(editoreLinkAction);
		optionMenu.add(new Separator());
		optionMenu.add(privacyLinkAction);
		optionMenu.add(licenseLinkAction);
		optionMenu.add(new Separator());
		optionMenu.add(aboutAction);
		// The activation menu holds only licenseAction.
		final MenuManager activationMenu = new MenuManager(Messages.getString("Menu.activation"),"activation");
		activationMenu.add(licenseAction);
		
		//Add to menu bar to initialize the menu
		menuBar.add(navigateMenu);
		menuBar.add(optionMenu);
		menuBar.add(activationMenu);
		
	}

	protected void fillCoolBar(final ICoolBarManager coolBar) {
	}
}
