/*
 * Asks for a name with NewRequestDialog and, on OK, adds a request with that name to the bound
 * operation. When a viewer is registered, the new node is inserted under the operation, the
 * operation is expanded and the new request selected.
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
 * New mock response, added as a request of the operation
 */
public class NewMockResponseAction extends ContextAction {

	private static Logger logger = LoggerFactory.getLogger(NewWSDLAction.class);

	private final IWorkbenchWindow window;
	/**
	 * Set once at construction, so an instance always adds to the same operation.
	 */
	private Operation operation;

	NewMockResponseAction(String text, IWorkbenchWindow window,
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
		// Cancel sets SWT.CANCEL as return code, so nothing is added to the operation or the tree.
		if (newRequestDialog.getReturnCode() == SWT.OK) {
			Request newRequest = operation.addRequest(newRequestDialog
					.getRequestName());
			if (getViewer() != null) {
				Viewer viewer = getViewer();
				TreeViewer tree = (TreeViewer) viewer;
				tree.add(operation, newRequest);
				tree.setExpandedState(newRequest.getOperation(),true);
				// The selection is set with reveal false, so the tree is not scrolled to show it.
				tree.setSelection(new StructuredSelection(newRequest),false);
			}
		}
	}
}
