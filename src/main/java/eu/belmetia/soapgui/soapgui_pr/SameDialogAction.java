/*
 * Toolbar toggle that tells RequestDialog.handleResponse whether to refill the last ResponseDialog
 * or open a new one. Each run flips the flag, and setValues swaps the icon and tooltip to match.
 * isSameDialog reports the current state.
 */
package eu.belmetia.soapgui.soapgui_pr;

import eu.belmetia.soapgui.graphics.Graphics;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * set and shows the same response dialog for next requests
 *
 */
public class SameDialogAction extends Action {
	boolean sameDialog;
	Display display;

	SameDialogAction(Display display,boolean sameDialog) {
		super("&SameResponseDialog");
		this.sameDialog=sameDialog;
		this.display=display;
		setValues();
	}

	/**
	 * Sets the icon and tooltip from the current flag. It runs at construction and after every
	 * toggle.
	 */
	private void setValues() {
		setAccelerator(SWT.CTRL | 'S');
		String imageName=null;
		if (sameDialog) {
			imageName="icons/same_response.gif";
			setToolTipText("Use the last response dialog for the next request");
		}
		else {
			imageName="icons/diff_response.gif";
			setToolTipText("Create new response dialog for the next request");
		}
		setImageDescriptor(ImageDescriptor.createFromFile(Graphics.class, imageName));
	}
	@Override
	public void run() {
		// Flips the mode for the next reply and updates the icon.
		sameDialog=!sameDialog;
		setValues();
	}
	
	public boolean isSameDialog() {
		return sameDialog;
	}
	
}
