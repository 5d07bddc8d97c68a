/*
 * Sets up each workbench window before it opens: 800×600, cool bar shown, status line hidden and a
 * fixed title. It also supplies the window's action bar advisor and opens the main view
 * afterwards.
 */
package eu.belmetia.soapgui.soapgui_pr;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}

	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setInitialSize(new Point(800, 600));
		configurer.setShowCoolBar(true);
		configurer.setShowStatusLine(false);
		configurer.setTitle("SoaMoa");
	}

	/**
	 * The Projects view opens once the window shows.
	 */
	public void postWindowOpen() {
		final IWorkbenchWindow window = getWindowConfigurer().getWindow();
		// showView is deferred with asyncExec so that it runs after the window has finished
		// opening. A PartInitException is rethrown unchecked because Runnable.run cannot declare
		// it.
		window.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					window.getActivePage().showView(View.ID);
				} catch (PartInitException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
