/*
 * Drives project preferences end to end through the ProjectPreferences singleton: a project named
 * demo-test is registered from dialog parameters, the registry is saved, and that project's own
 * Preferences is fetched by name. testProject then adds a request to an operation and opens a
 * RequestDialog in an SWT event loop, saving the project store before the dialog opens and again
 * after it closes. originalProject stores settings at project, binding and operation level, keyed
 * by each element's path, and saves once at the end. Both methods call addProject before looking
 * up the project's Preferences under the same name.
 */
package eu.belmetia.soapgui.toolingtest;

import eu.belmetia.soapgui.conf.Preferences;
import eu.belmetia.soapgui.conf.ProjectPreferences;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;
import eu.belmetia.soapgui.soap.Projects;
import eu.belmetia.soapgui.soap.SoapGuiContext;
import eu.belmetia.soapgui.soapgui_pr.NewWSDLDialog;
import eu.belmetia.soapgui.soapgui_pr.RequestDialog;
import eu.belmetia.soapgui.wsdl.Binding;
import eu.belmetia.soapgui.wsdl.Operation;
import eu.belmetia.soapgui.wsdl.Request;

import junit.framework.TestCase;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectPreferencesTest extends TestCase {
	private static Logger logger = LoggerFactory
			.getLogger(ProjectPreferencesTest.class);

	public void testProject() throws Exception {
		NewWSDLDialog.NewWSDLParameter newWSDLParameter = new NewWSDLDialog.NewWSDLParameter();
		newWSDLParameter.projectName = "demo-test";
		// Same project name and URL as in originalProject, so both methods write to the same
		// project entry.
		newWSDLParameter.wsdlURL = "http://localhost:9090/services?wsdl";
		
		SoapGuiDialogSettings projectSettings = ProjectPreferences
				.getInstance().addProject(newWSDLParameter);
		ProjectPreferences.getInstance().save();
		Preferences projectPrefrences = ProjectPreferences.getInstance()
				.getProjectPreferences(newWSDLParameter.projectName);
		Projects.Project prj = new Projects.Project(projectSettings);
		// Created before the try so the finally can dispose it; SWT allows one live Display per
		// thread, so an undisposed one would make the next Display created on this thread fail.
		Display display = new Display();
		try {
		
			SoapGuiContext context = new SoapGuiContext(newWSDLParameter.wsdlURL);
			context.setWsdlURL(newWSDLParameter.wsdlURL);
			context.setMapperFileName("ModelMapper.xml");
			context.init();
			String requestName = "addReq";
		
			Operation operation  = prj.getOperation("BelmetiaTestWebServicesPortBinding", "add");
			Request reqObj = operation.addRequest(requestName);
			// Saves the project store with the new request before the dialog opens.
			projectPrefrences.save();
			RequestDialog requestDialog = new RequestDialog(display, context,
					 reqObj, null);
			 requestDialog.show();
			 // Start IO Loop 
			 while (display.getShells().length > 0
			 && !display.getShells()[0].isDisposed()) {
			 // The loop ends once no shell remains or the first one is disposed; readAndDispatch
			 // returns false when no event is waiting, and sleep then blocks until one arrives, so
			 // the loop does not spin while the dialog is open.
			 if (!display.readAndDispatch()) display.sleep();
			 }
			// Fetched again from the singleton rather than reusing projectPrefrences, then saved
			// so changes made while the dialog was open are written.
			ProjectPreferences.getInstance().getProjectPreferences(
					newWSDLParameter.projectName).save();
		} finally {
			display.dispose();
		}
	}

	/**
	 * JUnit 3 runs only public void methods whose names start with test, so this method is not
	 * picked up as a test.
	 */
	public void originalProject() throws Exception {

		NewWSDLDialog.NewWSDLParameter newWSDLParameter = new NewWSDLDialog.NewWSDLParameter();
		newWSDLParameter.projectName = "demo-test";
		newWSDLParameter.wsdlURL = "http://localhost:9090/services?wsdl";
		SoapGuiDialogSettings projectSettings = ProjectPreferences
				.getInstance().addProject(newWSDLParameter);
		ProjectPreferences.getInstance().save();
		Preferences projectPrefrences = ProjectPreferences.getInstance()
				.getProjectPreferences(newWSDLParameter.projectName);
		
		projectPrefrences.log(0);
		Projects.Project projects = new Projects.Project(projectSettings);
		Preferences prefs2 = ProjectPreferences.getInstance()
				.getProjectPreferences(projects.getPath());

		// Looking the project up by name and by its path must give equal Preferences, tying both
		// keys to one store.
		assertEquals(true, projectPrefrences.equals(prefs2));
		SoapGuiDialogSettings set = ProjectPreferences.getInstance()
				.getProjectSettings(projects.getPath(), "colorSettings");
		set.log(0);
		// Writes the colorSettings section back unchanged, then adds an additional section beside
		// it.
		ProjectPreferences.getInstance().setProjectSettings(projects.getPath(),
				set);
		SoapGuiDialogSettings set2 = new SoapGuiDialogSettings("additional");
		set2.put("Hallo", "Selam");
		ProjectPreferences.getInstance().setProjectSettings(projects.getPath(),
				set2);
		for (Binding binding : projects.getBindings()) {
			logger.debug("Binding :" + binding.getName());
			SoapGuiDialogSettings operationSettings = new SoapGuiDialogSettings(
					"bindingSettings");
			operationSettings.put("bindingSettingsKey", "bindingSettingsValue");
			// Binding and operation settings go through the same setProjectSettings call, told
			// apart only by the path each element reports.
			ProjectPreferences.getInstance().setProjectSettings(
					binding.getPath(), operationSettings);
			for (Operation operation : binding.getOperations()) {
				logger.debug("Oparation :" + operation.getName());
				SoapGuiDialogSettings opset = new SoapGuiDialogSettings(
						"operationSettings");
				opset.put("operationSettingsKey", "operationSettingsValue");
				ProjectPreferences.getInstance().setProjectSettings(
						operation.getPath(), opset);
			}
		}

		// Saving only here relies on every setProjectSettings call above having changed the store
		// held by projectPrefrences.
		projectPrefrences.save();

	}

}
