package eu.belmetia.soapgui.soapgui_pr;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	// Actions - important to allocate these only in makeActions, and then use
	// them
	// in the fill methods. This ensures that the actions aren't recreated
	// when fillActionBars is called with FILL_PROXY.
	private ActionFactory.IWorkbenchAction exitAction;
	private ActionFactory.IWorkbenchAction aboutAction;
	private Action preferencesAction;
	private Action newWsdlAction;
	/**
	 * Static so other classes can reach the remove action through getRemoveWsdlAction; each call
	 * to makeActions replaces it, so it points at the action of the last window built.
	 */
	private static Action removeWsdlAction;

	/**
	 * May return null until makeActions has run for some window.
	 */
	public synchronized static Action getRemoveWsdlAction() {
		return removeWsdlAction;
	}

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	/**
	 * Called once per window before the fill methods; the fill methods only add these instances
	 * and never create actions.
	 */
	protected void makeActions(final IWorkbenchWindow window) {
		// Creates the actions and registers them.
		// Registering is needed to ensure that key bindings work.
		// Registering also provides automatic disposal of the actions when
		// the window is closed.

		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);

		aboutAction = ActionFactory.ABOUT.create(window);
		register(aboutAction);

		newWsdlAction = new NewWSDLAction("New WSDL", window);
		register(newWsdlAction);

		// Written to the static field, shared by every window.
		removeWsdlAction = new DeleteWSDLAction("Remove WSDL project", window);
		register(removeWsdlAction);

		preferencesAction = new PreferencesAction("Preferences...", window);
		register(preferencesAction);

	}

	protected void fillMenuBar(IMenuManager menuBar) {
		MenuManager fileMenu = new MenuManager("&File",
				IWorkbenchActionConstants.M_FILE);

		MenuManager helpMenu = new MenuManager("&Help",
				IWorkbenchActionConstants.M_HELP);

		// File comes first, then the additions group, then Help, so plug-in menus land between the
		// two.
		menuBar.add(fileMenu);

		// additions for external plug-ins :
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));

		menuBar.add(helpMenu);

		// File menu
		fileMenu.add(newWsdlAction);
		fileMenu.add(removeWsdlAction);
		fileMenu.add(preferencesAction);
		// The separator keeps Exit apart from the project actions above it.
		fileMenu.add(new Separator());
		fileMenu.add(exitAction);
		// Help menu : 
		helpMenu.add(aboutAction);
	}

	protected void fillCoolBar(ICoolBarManager coolBar) {
		// SWT.RIGHT puts the action text to the right of the icon.
		IToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		// The toolbar is added to the cool bar before it is filled; its entries show once the
		// contribution item is laid out.
		coolBar.add(new ToolBarContributionItem(toolbar, "main"));

		toolbar.add(newWsdlAction);
		toolbar.add(removeWsdlAction);
		toolbar.add(preferencesAction);
	}
}
