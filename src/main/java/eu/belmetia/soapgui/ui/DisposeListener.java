package eu.belmetia.soapgui.ui;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.soapgui_pr.SOAPDialog;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hides a widget's composite on double click; the dialog that owns the shell then checks its
 * actions and remembers its hidden fields.
 */
public class DisposeListener implements MouseListener {
	/** Logger */
	private static Logger logger = LoggerFactory.getLogger(SOAPDialog.class);

	private Composite composite;

	private Shell shell;

	private SoapGuiWidgetI soapGuiWidget;

	private static ActionChecker actionChecker;

	public DisposeListener(Composite composite, Shell shell,
			SoapGuiWidgetI soapGuiWidget, PreferencePath preferencePath) {
		this.composite = composite;
		this.shell = shell;
		this.soapGuiWidget = soapGuiWidget;
	}

	public static void setUnvisible(Composite composite, Shell shell,
			SoapGuiWidgetI soapGuiWidget, PreferencePath preferencePath) {
		DisposeListener disposeListener = new DisposeListener(composite, shell,
				soapGuiWidget, preferencePath);
		disposeListener.setUnvisible();
	}

	/**
	 * Hides the composite, excludes it from the layout and re-layouts the
	 * parents and the shell.
	 */
	private void setUnvisible() {
		logger.debug("delete :{}", composite.getToolTipText());
		// Assumes the composite carries GridData; any other layout data throws ClassCastException
		// here.
		GridData gridData = (GridData) composite.getLayoutData();
		// Excluding it from the layout, not just hiding it, makes the grid reclaim the space it
		// took.
		gridData.exclude = true;
		soapGuiWidget.setMinimalized(true);
		composite.setVisible(false);
		Composite p = composite.getParent();
		// Parent, grandparent and shell are re-laid out and packed in that order, so each outer
		// level sizes itself from the already shrunk inner level.
		p.layout(true);
		p.pack();
		Composite pp = p.getParent();
		if (pp != null) {
			pp.layout(true);
			pp.pack();
		}

		shell.layout(true);
		shell.pack();
	}

	public static void setActionChecker(ActionChecker actionChecker) {
		DisposeListener.actionChecker = actionChecker;
	}

	public static ActionChecker getActionChecker() {
		return actionChecker;
	}

	public void mouseDoubleClick(MouseEvent e) {
		setUnvisible();
		// Only a double click checks: hiding remembered fields while a form is built must not
		// store the half-built list.
		((ActionChecker) shell.getData()).checkActions();
	}

	public void mouseDown(MouseEvent e) {

	}

	public void mouseUp(MouseEvent e) {

	}
}
