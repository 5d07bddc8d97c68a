/*
 * Tells the workbench which window advisor and first perspective to use, and saves the project
 * preferences before shutdown.
 */
package eu.belmetia.soapgui.soapgui_pr;

import eu.belmetia.soapgui.conf.ProjectPreferences;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	public String getInitialWindowPerspectiveId() {
		return Perspective.ID;
	}

	/**
	 * Projects, requests, URLs and settings are written to the store when the workbench closes.
	 */
	public boolean preShutdown() {
		ProjectPreferences.getInstance().save();
		// Returning true lets shutdown continue; returning false would veto it.
		return true;
	}
}
