package eu.belmetia.soapgui.javaviewer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens a non-modal window that shows generated source read-only; the constructor returns at once
 * and the window lives on in the caller's event loop.
 */
public class JavaViewer {

	/**
	 * The text is copied once, so later changes to the buffer do not show. Must run on the
	 * display's thread.
	 */
	public JavaViewer(String title, StringBuffer text, Display display) {
		Shell shell = new Shell(display);
		shell.setText(title);
		shell.setLayout(new FillLayout());
		// There is no word wrap, so long lines scroll horizontally.
		StyledText styledText = new StyledText(shell, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		styledText.setFont(JFaceResources.getTextFont());
		styledText.setText(text.toString());
		shell.setSize(700, 500);
		shell.open();
	}
}
