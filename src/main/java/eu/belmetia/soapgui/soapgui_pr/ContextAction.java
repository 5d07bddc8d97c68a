package eu.belmetia.soapgui.soapgui_pr;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.Viewer;

/**
 * base action sharing a registered viewer, used for the tree viewer for example
 */
public class ContextAction extends Action {
	/**
	 * One viewer shared by every ContextAction subclass; until registerViewer is called the
	 * actions do nothing with the tree.
	 */
	private static Viewer viewer;

	ContextAction(String text) {
		super(text);
	}

	/**
	 * A later call replaces the earlier viewer for all actions.
	 */
	public static void registerViewer(Viewer v) {
		viewer = v;
	}

	public static Viewer getViewer() {
		return viewer;
	}
}
