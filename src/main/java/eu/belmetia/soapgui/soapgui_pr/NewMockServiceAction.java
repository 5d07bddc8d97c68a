/*
 * Context-menu action that opens NewMockServiceDialog for a WSDL service. On SWT.OK it takes the
 * MockService the dialog provides and shows it in the tree: the new node is added under the
 * service's project, expanded and selected. With no viewer set, the tree is left unchanged.
 */
package eu.belmetia.soapgui.soapgui_pr;

import eu.belmetia.soapgui.endpoint.MockService;
import eu.belmetia.soapgui.graphics.Graphics;
import eu.belmetia.soapgui.wsdl.Service;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewMockServiceAction extends ContextAction {
	private static Logger logger = LoggerFactory
			.getLogger(NewWSDLAction.class);
	private final IWorkbenchWindow window;
	private Service service;

	NewMockServiceAction(String text, IWorkbenchWindow window,
			Service service) {
		super(text);
		this.window = window;
		this.service = service;
		ImageDescriptor id = ImageDescriptor.createFromFile(Graphics.class, "icons/new_wiz.gif");
		setImageDescriptor(id);
	}

	@Override
	public void run() {
		NewMockServiceDialog newMockServiceDialog = new NewMockServiceDialog(
				window.getShell(),service);
		newMockServiceDialog.open();
		if (logger.isDebugEnabled()) {
			logger.debug("rc :" + newMockServiceDialog.getReturnCode());
		}
		if (newMockServiceDialog.getReturnCode() == SWT.OK) {
			// This action only updates the tree; it does not add the mock service to the project
			// itself.
			MockService newMockService = newMockServiceDialog.getMockService();
			if (getViewer() != null) {
				Viewer viewer = getViewer();
				TreeViewer tree = (TreeViewer) viewer;
				tree.add(service.getProject(),newMockService);
				tree.setExpandedState(newMockService, true);
				tree.setSelection(new StructuredSelection(newMockService), false);
			}
		}

		
	}

}
