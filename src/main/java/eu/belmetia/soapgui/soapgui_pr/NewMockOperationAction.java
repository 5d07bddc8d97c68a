/*
 * Context-menu action that opens NewMockOperationDialog for a WSDL operation. When the user
 * confirms, it adds a request with the chosen name to that operation through addRequest. If the
 * action has a viewer, the viewer is taken as a TreeViewer and updated in place: the new request
 * is inserted under the operation, the parent is expanded and the request is selected.
 */
package eu.belmetia.soapgui.soapgui_pr;

import eu.belmetia.soapgui.graphics.Graphics;
import eu.belmetia.soapgui.wsdl.Operation;
import eu.belmetia.soapgui.wsdl.Request;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewMockOperationAction extends ContextAction {
	private static Logger logger = LoggerFactory
			.getLogger(NewMockOperationAction.class);
	private final IWorkbenchWindow window;
	private Operation operation;

	NewMockOperationAction(String text,
			IWorkbenchWindow window, Operation operation) {
		super(text);
		this.window = window;
		this.operation = operation;
		ImageDescriptor id = ImageDescriptor.createFromFile(Graphics.class, "icons/new_wiz.gif");
		setImageDescriptor(id);
	}

	@Override
	public void run() {
		NewMockOperationDialog newRequestDialog = new NewMockOperationDialog(
				window.getShell(), operation);
		newRequestDialog.open();
		if (logger.isDebugEnabled()) {
			logger.debug("rc :" + newRequestDialog.getReturnCode());
			logger.debug("getRequestName :"
					+ newRequestDialog.getRequestName());
		}
		// Only the dialog's OK handler sets SWT.OK, so cancelling or closing the dialog creates
		// nothing.
		if (newRequestDialog.getReturnCode() == SWT.OK) {
			Request newRequest = operation
					.addRequest(newRequestDialog.getRequestName());
			if (getViewer() != null) {
				Viewer viewer = getViewer();
				TreeViewer tree = (TreeViewer) viewer;
				tree.add(operation, newRequest);
				tree.setExpandedState(newRequest.getOperation(), true);
				// The selection is set without revealing it (false), so the tree may not scroll to
				// the new request.
				tree.setSelection(new StructuredSelection(newRequest), false);
			}
		}
	}
}
