/*
 * Removes the first selected Request from the shared tree viewer and from its operation, then
 * refreshes that operation's node so the tree matches the model.
 */
package eu.belmetia.soapgui.soapgui_pr;

import eu.belmetia.soapgui.graphics.Graphics;
import eu.belmetia.soapgui.wsdl.Request;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IWorkbenchWindow;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delete request
 */
public class DeleteRequestAction extends ContextAction {

	private static Logger logger = LoggerFactory.getLogger(NewWSDLAction.class);

	DeleteRequestAction(String text, IWorkbenchWindow window) {
		super(text);
		// The icon is loaded from the Graphics class's package.
		ImageDescriptor id = ImageDescriptor.createFromFile(Graphics.class, "icons/remove.gif");
		setImageDescriptor(id);
	}

	public void run() {
		if (getViewer() != null) {
			Viewer viewer = getViewer();
			ISelection selection = viewer.getSelection();
			// Only the first selected element counts, and the cast assumes the registered viewer
			// yields a structured selection.
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			if (obj instanceof Request) {
				Request request = (Request) obj;
				TreeViewer tree = (TreeViewer) viewer;
				// The node leaves the tree before the model, and getOperation is read again after
				// removeRequest for the refresh, so the request must still report its operation
				// once removed.
				tree.remove(request);
				request.getOperation().removeRequest(request);
				tree.refresh(request.getOperation(), true);
				logger.debug("wb :");
			}

		}

	}
}
