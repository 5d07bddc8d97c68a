/*
 * Shows the output parameters of a received SOAP message, read-only, with the call duration in the
 * window title. RequestDialog creates a new one per reply, or refills the last one through
 * setMessage and setExecutionMilliseconds before calling show. The toolbar only changes which
 * optional fields are visible and sets the same-dialog mode. Settings are neither read nor saved.
 */
package eu.belmetia.soapgui.soapgui_pr;

import eu.belmetia.soapgui.graphics.Graphics;
import eu.belmetia.soapgui.soap.SoapGuiContext;
import eu.belmetia.soapgui.tools.SOAPHelper;
import eu.belmetia.soapgui.ui.DisposeListener;
import eu.belmetia.soapgui.wsdl.Operation;
import eu.belmetia.soapgui.wsdl.WsdlObject;

import javax.xml.soap.SOAPMessage;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * this dialog shows to a selected response/operation the output parameters
 */
public class ResponseDialog extends SOAPDialog {
	private static Logger	logger	= LoggerFactory.getLogger(ResponseDialog.class);
	/**
	 * Duration of the call, written into the title by setText.
	 */
	private long			executionMilliseconds;
	private String			title;
	private Shell			actionsShell;

	public ResponseDialog(Display display, SoapGuiContext context, Operation operation, SOAPMessage soapMessage, String title,
			long executionMilliseconds) {
		super(display, context, operation, operation.getPath(), soapMessage);
		this.title = title;
		this.executionMilliseconds = executionMilliseconds;
		logger.debug("create new ResponseDialog...");
		SOAPHelper.logFormatted(soapMessage);
	}

	/**
	 * Wraps a DOM element. The title stays null and the duration 0.
	 */
	public ResponseDialog(Composite frame, Element soapElement) {
		super(frame, soapElement);
	}

	/**
	 * setText reads the value when it builds the title, so a new value appears the next time the
	 * title is set.
	 */
	public void setExecutionMilliseconds(long executionMilliseconds) {
		this.executionMilliseconds = executionMilliseconds;
	}

	@Override
	protected void setText(String name) {
		// For example, name "getUserResponse" and 120 ms give "getUserResponse, ms :120".
		shell.setText(name + ", ms :" + executionMilliseconds);
	}

	@Override
	protected void createActions() {
		// One toolbar per shell: show() builds a new shell, a return to the gui tab keeps it.
		if (actionsShell == shell)
			return;
		// Remembers the shell that owns the toolbar, so the check above fails only for a new
		// shell.
		actionsShell = shell;
		logger.debug("createActions...");
		logger.debug("createActions...");
		ToolBar toolBar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
		ToolBarManager manager = new ToolBarManager(toolBar);
		// Shows all optional fields and then refreshes the action states.
		actionAllVisible = new Action("&AllVisible", ImageDescriptor.createFromFile(Graphics.class, "icons/collapsed.gif")) {
			@Override
			public void run() {
				makeAllOptionaleExclude(requestPanel.getComposite(), false);
				makeAllOptionaleExclude(requestPanel.getComposite(), false);
				checkActions();
			}
		};
		actionAllVisible.setAccelerator(SWT.CTRL | 'V');
		actionAllVisible.setToolTipText("Make all optional fields visible");
		manager.add(actionAllVisible);

		requiredAction = new Action("&Required", ImageDescriptor.createFromFile(Graphics.class, "icons/collapseall.gif")) {
			@Override
			public void run() {
				makeAllOptionaleExclude(requestPanel.getComposite(), true);
				makeAllOptionaleExclude(requestPanel.getComposite(), true);
				checkActions();
			}
		};
		requiredAction.setAccelerator(SWT.CTRL | 'R');
		requiredAction.setToolTipText("Make all not mandotory fields unvisible");
		manager.add(requiredAction);
		manager.add(new Separator());
		Action preferences = new Action("&Preferences", ImageDescriptor.createFromFile(Graphics.class, "icons/preferences.gif")) {
			@Override
			public void run() {
				// The preferences action only shows an information box with the same text as title
				// and message.
				showMessage("Coming soon");
			}
		};
		preferences.setAccelerator(SWT.CTRL | 'P');
		preferences.setToolTipText("Set prefences of this dialog");
		manager.add(preferences);
		// New toggle per toolbar, starting in reuse mode.
		sameDialogAction = new SameDialogAction(display, true);
		manager.add(sameDialogAction);
		manager.add(new Separator());
		manager.update(false);
		toolBar.pack();
		toolBar.layout(true);
		DisposeListener.setActionChecker(this);
		checkActions();
	}

	private void showMessage(String message) {
		MessageDialog.openInformation(shell, message, message);
	}

	@Override
	protected WsdlObject getParameter() {
		return operation.getOutputParameter();
	}

	@Override
	protected boolean isEditable() {
		// The response fields are shown, not edited.
		return false;
	}

	@Override
	protected void readSettings() {
	}

	@Override
	protected void saveSettings() {
	}

	@Override
	protected void postCreateElements() {
		// Hides optional fields that the received message does not contain.
		makeAllOptionalNotExistentExclude(requestPanel.getComposite());
	}

	/**
	 * returns the xmlreresentation of the soapmessage
	 */
	@Override
	protected String getXmlText() {
		// The text tab shows the stored reply, formatted by SOAPHelper.
		return SOAPHelper.getFormatted(soapMessage);
	}

	/** @see SOAPDialog#getSOAPMessage() */
	@Override
	protected SOAPMessage getSOAPMessage() {
		return soapMessage;
	}

	@Override
	public Object getSOAPResonseObject() {
		return null;
	}

	@Override
	public String[] getNotVisibleOptionals() {
		// Returns an empty array: no optional field names are reported as hidden.
		return new String[0];
	}

	@Override
	protected String getTitle() {
		return title;
	}

}
