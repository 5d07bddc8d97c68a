/*
 * Builds the initial layout: the editor area is hidden and a placeholder with ratio 1.0 gives the
 * main view the whole page.
 */
package eu.belmetia.soapgui.soapgui_pr;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {
	public static final String ID = "soapgui_pr.perspective";

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.addPlaceholder(View.ID, IPageLayout.LEFT, 1.0f, layout.getEditorArea());
	}
}
