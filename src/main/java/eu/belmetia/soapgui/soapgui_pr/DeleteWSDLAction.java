/*
 * Removes the selected WSDL projects from the shared tree viewer and from the stored project
 * preferences, refreshing the tree after each removal. Its ids tie it to the remove command
 * declared in ICommandIds.
 */
package eu.belmetia.soapgui.soapgui_pr;

import eu.belmetia.soapgui.conf.ProjectPreferences;
import eu.belmetia.soapgui.graphics.Graphics;
import eu.belmetia.soapgui.soap.Projects;

import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IWorkbenchWindow;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remove the selected WSDL projects
 */
public class DeleteWSDLAction extends ContextAction {

    private static Logger logger = LoggerFactory.getLogger(NewWSDLAction.class);

    DeleteWSDLAction(String text, IWorkbenchWindow window) {
	super(text);
	setId(ICommandIds.CMD_REMOVE_WSDL_MESSAGE);
	setActionDefinitionId(ICommandIds.CMD_REMOVE_WSDL);
	ImageDescriptor id = ImageDescriptor.createFromFile(Graphics.class, "icons/remove.gif");
	setImageDescriptor(id);
    }

    public void run() {
	if (getViewer() != null) {
	    Viewer viewer = getViewer();
	    IStructuredSelection selection = ((IStructuredSelection) viewer
		    .getSelection());
	    Iterator<Object> sIterator = selectionIterator(selection);

	    // Walks the selection in order and stops at the first element that is not a
	    // Projects.Project, so a selection of [project, request, project] removes only the first
	    // project.
	    for (; sIterator.hasNext();) {
		Object obj = sIterator.next();

		if (obj instanceof Projects.Project) {
		    Projects.Project project = (Projects.Project) obj;
		    TreeViewer tree = (TreeViewer) viewer;
		    tree.remove(obj);
		    // The stored entry is deleted by project name, so it goes away together with the tree
		    // node.
		    ProjectPreferences.getInstance()
			    .deleteProject(project.getName());
		    tree.refresh(true);
		    logger.debug(new StringBuilder("Size of children :").append(
			    tree.getTree().getChildren().length).toString());
		} else
		    break;
	    }
	}
    }

    /**
     * Thin wrapper that returns the selection's iterator typed to Object.
     */
    private Iterator<Object> selectionIterator(final IStructuredSelection selection) {
	return selection.iterator();
    }
}
