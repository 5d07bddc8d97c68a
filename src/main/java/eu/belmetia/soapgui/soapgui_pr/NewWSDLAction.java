/*
 * Opens NewWSDLDialog to collect WSDL parameters and, on OK, registers a new project in
 * ProjectPreferences and inserts a Projects.Project node for it under the "Projects" root of the
 * shared tree viewer, then selects it. The command ids link it to the new-WSDL command.
 */
package eu.belmetia.soapgui.soapgui_pr;

import eu.belmetia.soapgui.conf.ProjectPreferences;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;
import eu.belmetia.soapgui.graphics.Graphics;
import eu.belmetia.soapgui.soap.Projects;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A new WSDL Action
 */
public class NewWSDLAction extends ContextAction {

	private static Logger logger = LoggerFactory.getLogger(NewWSDLAction.class);

	private final IWorkbenchWindow window;

	NewWSDLAction(String text, IWorkbenchWindow window) {
		super(text);
		this.window = window;
		// id on menu :
		setId(ICommandIds.CMD_NEW_WSDL_MESSAGE);
		setActionDefinitionId(ICommandIds.CMD_NEW_WSDL);

		ImageDescriptor id = ImageDescriptor.createFromFile(Graphics.class, "icons/new_wiz.gif");
		setImageDescriptor(id);
	}

	public void run() {
		// The dialog receives this parameter object; its fields are read after open returns.
		NewWSDLDialog.NewWSDLParameter wsdlParameter = new NewWSDLDialog.NewWSDLParameter();
		NewWSDLDialog newWSDLDialog = new NewWSDLDialog(window.getShell(), wsdlParameter);
		newWSDLDialog.open();
		logger.debug(new StringBuilder("rc :").append(newWSDLDialog.getReturnCode()).toString());
		logger.debug(new StringBuilder("wsdlParameter :").append(wsdlParameter.wsdlURL).toString());
		if (newWSDLDialog.getReturnCode() == SWT.OK) {
			// The settings returned by addProject back the new Project node.
			SoapGuiDialogSettings projectSettings = ProjectPreferences.getInstance().addProject(wsdlParameter);
			Projects.Project project = new Projects.Project(projectSettings);
			if (getViewer() != null) {
				Viewer viewer = getViewer();
				TreeViewer tree = (TreeViewer) viewer;
				tree.add("Projects", project);
				StructuredSelection selection = new StructuredSelection(project);
				// reveal true scrolls the new project into view.
				tree.setSelection(selection, true);
				// When the tree still shows no items after add, the whole tree is refreshed,
				// expanded up to 5 levels below the project, then the project itself collapsed.
				if (tree.getTree().getItemCount() == 0) {
					tree.refresh(true);
					tree.expandToLevel(project, 5);
					tree.setExpandedState(project, false);
				}
			}
		}
	}

}
