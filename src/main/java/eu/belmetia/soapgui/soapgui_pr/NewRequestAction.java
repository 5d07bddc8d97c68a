/*
 * Prompts for a request name with NewRequestDialog and, on OK, adds the request to the bound
 * operation. With a registered viewer, the node is added under the operation, which is expanded,
 * and the new request becomes the selection.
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

/**
 * New Request
 */
public class NewRequestAction extends ContextAction {

	private static Logger logger = LoggerFactory.getLogger(NewWSDLAction.class);

	private final IWorkbenchWindow window;
	/**
	 * Bound at construction; every run adds to this same operation.
	 */
	private Operation operation;

	NewRequestAction(String text, IWorkbenchWindow window,
			Operation operation) {
		super(text);
		this.window = window;
		this.operation = operation;
		ImageDescriptor id = ImageDescriptor.createFromFile(Graphics.class, "icons/new_wiz.gif");
		setImageDescriptor(id);
	}

	public void run() {
		NewRequestDialog newRequestDialog = new NewRequestDialog(window
				.getShell(), operation);
		newRequestDialog.open();
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("rc :").append(
					newRequestDialog.getReturnCode()).toString());
			logger.debug(new StringBuilder("getRequestName :").append(
					newRequestDialog.getRequestName()).toString());
		}
		// Only the dialog's OK handler sets SWT.OK, and only then is requestName filled, so the
		// name passed to addRequest is not null here.
		if (newRequestDialog.getReturnCode() == SWT.OK) {
			Request newRequest = operation.addRequest(newRequestDialog
					.getRequestName());
			if (getViewer() != null) {
				Viewer viewer = getViewer();
				TreeViewer tree = (TreeViewer) viewer;
				// The model is updated first, then the tree gets the node under its operation.
				tree.add(operation, newRequest);
				tree.setExpandedState(newRequest.getOperation(),true);
				tree.setSelection(new StructuredSelection(newRequest),false);
			}
		}
	}
}
