/*
 * Edits the input parameters of one WSDL operation and sends them as a SOAP request, built either
 * from the form fields or from the raw XML text, and shows the reply in a ResponseDialog.
 * createActions builds the toolbar and the endpoint URL combo that readURLs, readSettings and
 * saveSettings read, so it has to run before them. Each execution disables Execute, enables Stop
 * and gives a new ResponseHandler the pending call. handleResponse then shows the reply or an
 * error box and turns Execute back on. The Groovy and JUnit actions walk the same form with other
 * visitors and produce script text instead of making a call.
 */
package eu.belmetia.soapgui.soapgui_pr;

import eu.belmetia.soapgui.conf.ProjectPreferences;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;
import eu.belmetia.soapgui.graphics.Graphics;
import eu.belmetia.soapgui.javaviewer.JavaViewer;
import eu.belmetia.soapgui.soap.ResponseHandler;
import eu.belmetia.soapgui.soap.SoapGuiContext;
import eu.belmetia.soapgui.tools.SOAPHelper;
import eu.belmetia.soapgui.ui.DisposeListener;
import eu.belmetia.soapgui.wsdl.ExecutionVisitor;
import eu.belmetia.soapgui.wsdl.GroovyVisitor;
import eu.belmetia.soapgui.wsdl.JUnitVisitor;
import eu.belmetia.soapgui.wsdl.Request;
import eu.belmetia.soapgui.wsdl.WSDLVisitorIterator;
import eu.belmetia.soapgui.wsdl.WsdlObject;
import eu.belmetia.tools.Tools;

import java.io.StringReader;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.stream.StreamSource;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;
import javax.xml.ws.soap.SOAPFaultException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolBar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this dialog shows to a selected request/operation the input parameters. in toolbar the groovy/jUnit dialogs can be created.
 */
public class RequestDialog extends SOAPDialog {
	private static Logger	LOG					= LoggerFactory.getLogger(RequestDialog.class);
	/**
	 * Endpoint chooser. readURLs copies its text into endpointURL, and saveSettings stores its
	 * items per request.
	 */
	private Combo			urls;
	/**
	 * Stop and Execute are kept in opposite enabled states by enableExecuter.
	 */
	private Action	    stopper;
	private Action	    executer;
	/**
	 * Visitor of the latest form-based execution, replaced on every run.
	 */
	private ExecutionVisitor executionVisitor;

	/**
	 * handler which handle the request asynchron
	 */
	private ResponseHandler responseHandler;
	/**
	 * Supplies the name and path under which URL settings are stored, and keeps the formatted
	 * requests that were sent.
	 */
	private Request			request;
	/**
	 * Guard so the toolbar and combo are built only once per dialog.
	 */
	private boolean			actionsCreated		= false;
	/**
	 * Guard so stored URLs are loaded into the combo only once.
	 */
	private boolean			settingsReaden		= false;
	/**
	 * Reused for the next reply while the same-dialog toggle is on.
	 */
	private ResponseDialog	lastResponseDialog;

	public RequestDialog(Display display, SoapGuiContext context, Request request, SOAPMessage soapMessage) {
		super(display, context, request.getOperation(), request.getPath(), soapMessage);
		this.request = request;
		LOG.debug("create new RequestDialog...");
	}

	/**
	 * Replaces the displayed message through the base class.
	 */
	public void setNewResponse(SOAPMessage soapMessage) {
		super.setMessage(soapMessage);
	}

	/**
	 * enalbe/disable the startbutton based on the parameter
	 * @param enabled
	 */
	private void enableExecuter(boolean enabled) {
		// Exactly one of the two actions is enabled: true means idle (Execute on, Stop off), false
		// means a call is pending.
		executer.setEnabled(enabled);
		stopper.setEnabled(!enabled);
	}

	/**
	 * executes the operation not in the display thread and displays a ResponseDialog if done
	 */
	public void executeOperation() {
		LOG.debug("executeOperation..");
		// When the second tab is selected, the request is sent from the XML text instead of the
		// form.
		if (tabFolder.getSelectionIndex() == 1) {
			executeOperationViaText();
			return;
		}
		// Execute is disabled before any work, so a second click cannot start a parallel call.
		enableExecuter(false);
		readURLs();
		responseHandler = new ResponseHandler(this, display, stopper);
		executionVisitor = new ExecutionVisitor(responseHandler);
		// Walks the request panel widgets with the execution visitor. visitOperation returns null
		// when the message could not be built, and getThrowable then holds the reason.
		WSDLVisitorIterator visitorIterator = new WSDLVisitorIterator(executionVisitor, operation, context, endpointURL,
				Service.Mode.MESSAGE, operation.getProtocol(), requestPanel.getComposite(), this);
		SOAPMessage req = (SOAPMessage) visitorIterator.visitOperation();
		// A request that could not be prepared is not sent: its failure goes to the error box. Else
		// the formatted request is stored before the asynchronous start, so it is kept even if the
		// call fails or is cancelled.
		if (req == null)
			responseHandler.setResponseWaiter(CompletableFuture.failedFuture(visitorIterator.getThrowable()));
		else
			request.saveCalls(SOAPHelper.getFormatted(req));
		// Persists the URL list and the current URL before the call starts, so the choice survives
		// a failed call.
		saveSettings();
		// Reached on both branches, including the one where the handler holds an already failed
		// future.
		responseHandler.start();
		LOG.debug("execute asynchron END+++");
	}

	public void executeOperationViaText() {
		LOG.debug("executeOperation..");
		enableExecuter(false);
		readURLs();

		// Builds a one-port Service pointed at the URL currently in the combo, using the
		// operation's protocol.
		QName serviceName = operation.getBinding().getService().getQName();
		QName portName = operation.getBinding().getPort().getName();
		Service service = Service.create(serviceName);
		service.addPort(portName, operation.getProtocol(), endpointURL);
		// create response handler
		responseHandler = new ResponseHandler(this, display, stopper);
		// Create SOAP Message
		SOAPMessage message = null;
		// Parses the XML text into a fresh SOAP message. saveChanges commits the new content
		// before sending.
		try {
			MessageFactory factory = MessageFactory.newInstance();
			message = factory.createMessage();
			// If the text is not valid XML, nothing is sent and the error goes to the error box.
			message.getSOAPPart().setContent(new StreamSource(new StringReader(xmlText.getText())));
			message.saveChanges();
		} catch (SOAPException e) {
			e.printStackTrace();
			// A parse failure is handed to the handler as a failed future and the method returns
			// without creating a dispatch. This path does not call saveSettings.
			responseHandler.setResponseWaiter(CompletableFuture.failedFuture(e));
			responseHandler.start();
			return;
		}
		// Create Dispatch
		Dispatch<SOAPMessage> smDispatch = null;
		// Create a dispatch object
		smDispatch = service.createDispatch(portName, SOAPMessage.class, Service.Mode.MESSAGE);
		String action = operation.getSOAPAction();
		// A SOAPAction header is set only for a non-empty action. Otherwise the dispatch keeps its
		// default request context.
		if (action != null && !action.equals("")) {
			BindingProvider bindingProvider = smDispatch;
			Map<String, Object> rc = bindingProvider.getRequestContext();
			rc.put(BindingProvider.SOAPACTION_USE_PROPERTY, Boolean.TRUE);
			rc.put(BindingProvider.SOAPACTION_URI_PROPERTY, action);
		}
		// The start time is set before the call, so the measured time covers the whole round trip.
		responseHandler.setStartTime(new java.util.Date());
		// The handler is passed as the JAX-WS async callback, and the Future returned by
		// invokeAsync is given to it as well.
		Future<SOAPMessage> responseWaiter = (Future<SOAPMessage>) smDispatch.invokeAsync(message, responseHandler);
		responseHandler.setResponseWaiter(responseWaiter);
		responseHandler.start();
		LOG.debug("execute asynchron END+++");
	}

	/**
	 * if the responsehandler is ready then we want to handle the response-message
	 * @param handler
	 */
	public void handleResponse(ResponseHandler handler) {
		// Cancellation, as after Stop, ends silently. A SOAP fault shows the fault text, and any
		// other error shows its cause. In every case Execute is enabled again at the end.
		try {
			SOAPMessage response = handler.getWaitedMessage();
			// An existing response dialog is refilled only when the toggle is on and one was
			// created before. The first reply always opens a new dialog.
			if (sameDialogAction.isSameDialog() && lastResponseDialog != null) {
				lastResponseDialog.setMessage(response);
				lastResponseDialog.setExecutionMilliseconds(handler.getExecutionMilliseconds());
			} else {
				lastResponseDialog = new ResponseDialog(display, context, operation, response, request.getName() + "Response",
						handler.getExecutionMilliseconds());
				childDialogs.add(lastResponseDialog);
			}
			lastResponseDialog.show();
		} catch (CancellationException e) {
			// Nothing to do here!
		} catch (Throwable t) {
			String errorText = "";
			if (t instanceof SOAPFaultException) {
				SOAPFaultException ex = (SOAPFaultException) t;
				errorText = "SOAPFaultException :" + ex.getFault().getTextContent();
			} else {
				// Only one level of cause is unwrapped. For example, a wrapper around an
				// IOException shows the IOException's message and stack trace.
				Throwable cause = t;
				if (cause.getCause() != null)
					cause = cause.getCause();
				errorText = cause.getMessage() + "\n\n" + Tools.getStackTrace(cause);
			}
			MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.CANCEL | SWT.ABORT);
			mb.setText("Webservice Exception!");
			mb.setMessage(errorText);
			mb.open();
		}
		// Reached after a reply, a cancellation or an error, because every throwable is caught
		// above.
		enableExecuter(true);
	}

	/**
	 * cancels the current request
	 */
	public void stopOperation() {
		LOG.debug("stop asynchron..");
		// The handler is still null before the first execution, so Stop then only resets the
		// buttons.
		if (responseHandler != null)
			responseHandler.cancel();
		enableExecuter(true);
	}

	/**
	 * this method gives the POJO-Object for the given parameters (this is not the message!)
	 * @return - returns only the POJO-Object for a request
	 */
	@Override
	public Object getSOAPResonseObject() {
		// Builds the request object from the current form with a visitor that has no handler, and
		// returns it without sending anything.
		readURLs();
		ExecutionVisitor executionVisitor = new ExecutionVisitor(null);
		operation.getSOAPAction();
		WSDLVisitorIterator visitorIterator = new WSDLVisitorIterator(executionVisitor, operation, context, endpointURL,
				Service.Mode.MESSAGE, operation.getProtocol(), requestPanel.getComposite(), this);
		Object responseObject = visitorIterator.getResponse();
		return responseObject;
	}

	/** @see SOAPDialog#getXmlText() */
	@Override
	public String getXmlText() {
		// Overwrites the endpointURL field with a fixed value. The execute and script methods call
		// readURLs first, which reloads the combo's URL, so they are not affected.
		endpointURL = "http://localhost:9090/services?wsdl";
		ExecutionVisitor executionVisitor = new ExecutionVisitor(null);
		operation.getSOAPAction();
		WSDLVisitorIterator visitorIterator = new WSDLVisitorIterator(executionVisitor, operation, context, endpointURL,
				Service.Mode.MESSAGE, operation.getProtocol(), requestPanel.getComposite(), this);
		SOAPMessage request = (SOAPMessage) visitorIterator.prepareOperation();
		return SOAPHelper.getFormatted(request);
	}

	/**
	 *returns the SOAP-message
	 **/
	@Override
	protected SOAPMessage getSOAPMessage() {
		// Builds the message from the XML text shown in the text tab.
		SOAPMessage msg = SOAPHelper.getSOAPMessage(context, xmlText.getText(), operation, true);
		return msg;
	}

	/**
	 * creates a groovy script of the current parameters
	 */
	public void createGroovyScript() {
		// On success, opens a viewer titled with the request name plus ".groovy". On failure,
		// shows the visitor's error and stack trace.
		readURLs();
		GroovyVisitor groovyVisitor = new GroovyVisitor();
		WSDLVisitorIterator visitorIterator = new WSDLVisitorIterator(groovyVisitor, operation, context, endpointURL,
				Service.Mode.MESSAGE, operation.getProtocol(), requestPanel.getComposite(), this);
		visitorIterator.visitOperation();
		if (visitorIterator.getThrowable() == null) {
			new JavaViewer(request.getName() + ".groovy", groovyVisitor.getScript(), display);
		} else {
			MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.CANCEL | SWT.ABORT);
			mb.setText("Webservice Exception!");
			mb.setMessage(visitorIterator.getThrowable().getMessage() + "\n\n"
					+ Tools.getStackTrace(visitorIterator.getThrowable()));
			mb.open();
		}
	}

	/**
	 * reads the current URL and adds it to the list if it is not there yet
	 */
	private void readURLs() {
		// Exact string match only. For example, items [a] with text b become [a, b], while text a
		// leaves the items unchanged.
		endpointURL = urls.getText();
		boolean found = false;
		for (String url : urls.getItems()) {
			if (endpointURL.equals(url))
				found = true;
		}
		if (!found) {
			urls.add(endpointURL);
		}
	}

	/**
	 * creates a jUnit-script of the current parameters
	 */
	public void createJUnitTestCase() {
		// Same flow as createGroovyScript, with a JUnit visitor and a ".java" viewer title.
		readURLs();
		JUnitVisitor junitVisitor = new JUnitVisitor();
		WSDLVisitorIterator visitorIterator = new WSDLVisitorIterator(junitVisitor, operation, context, endpointURL,
				Service.Mode.MESSAGE, operation.getProtocol(), requestPanel.getComposite(), this);
		visitorIterator.visitOperation();
		if (visitorIterator.getThrowable() == null) {
			new JavaViewer(request.getName() + ".java", junitVisitor.getScript(), display);
		} else {
			MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.CANCEL | SWT.ABORT);
			mb.setText("Webservice Exception!");
			mb.setMessage(visitorIterator.getThrowable().getMessage() + "\n\n"
					+ Tools.getStackTrace(visitorIterator.getThrowable()));
			mb.open();
		}
	}

	@Override
	protected void createActions() {
		// The guard keeps a second call from adding another toolbar to the same shell.
		if (actionsCreated)
			return;
		LOG.debug("createActions...");
		ToolBar toolBar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
		ToolBarManager manager = new ToolBarManager(toolBar);
		executer = new Action("&Execute", ImageDescriptor.createFromFile(Graphics.class, "icons/execute.gif")) {
			@Override
			public void run() {
				LOG.debug("run...");
				executeOperation();
				LOG.debug("gelaufen.");
			}
		};
		// Shortcuts: Ctrl+X executes, Ctrl+C stops, Ctrl+G and Ctrl+J create scripts, Ctrl+V and
		// Ctrl+R show or hide optional fields, and Ctrl+P opens preferences.
		executer.setAccelerator(SWT.CTRL | 'X');
		executer.setToolTipText("Execute the operation and show the response");
		manager.add(executer);

		stopper = new Action("&Stop", ImageDescriptor.createFromFile(Graphics.class, "icons/progress_stop.gif")) {
			@Override
			public void run() {
				stopOperation();
			}

		};
		stopper.setAccelerator(SWT.CTRL | 'C');
		stopper.setToolTipText("Stop the current operation!");
		// Only a start value. enableExecuter(true) at the end leaves Stop disabled until a call
		// runs.
		stopper.setEnabled(true);
		manager.add(stopper);
		manager.add(new Separator());
		Action groovyAction = new Action("&Groovy", ImageDescriptor.createFromFile(Graphics.class, "icons/groovy.gif")) {
			@Override
			public void run() {
				createGroovyScript();
			}
		};
		groovyAction.setAccelerator(SWT.CTRL | 'G');
		groovyAction.setToolTipText("Create a groovy script with current input");
		manager.add(groovyAction);
		Action junitAction = new Action("&JUnit", ImageDescriptor.createFromFile(Graphics.class, "icons/junit.gif")) {
			@Override
			public void run() {
				createJUnitTestCase();
			}
		};
		junitAction.setAccelerator(SWT.CTRL | 'J');
		junitAction.setToolTipText("Create a jUnit TestCase with current input");
		manager.add(junitAction);
		
		manager.add(new Separator());
		// Shows every optional field, refreshes the action states and re-packs the window.
		actionAllVisible = new Action("&AllVisible", ImageDescriptor.createFromFile(Graphics.class, "icons/collapsed.gif")) {
			@Override
			public void run() {
				makeAllOptionaleExclude(requestPanel.getComposite(), false);
				checkActions();
				packGui();
			}
		};
		actionAllVisible.setAccelerator(SWT.CTRL | 'V');
		actionAllVisible.setToolTipText("Make all optional fields visible");
		manager.add(actionAllVisible);

		requiredAction = new Action("&Required", ImageDescriptor.createFromFile(Graphics.class, "icons/collapseall.gif")) {
			@Override
			public void run() {
				makeAllOptionaleExclude(requestPanel.getComposite(), true);
				checkActions();
				packGui();
			}
		};
		requiredAction.setAccelerator(SWT.CTRL | 'R');
		requiredAction.setToolTipText("Make all not mandotory fields unvisible");
		manager.add(requiredAction);
		manager.add(new Separator());
		// Must be set before the combo exists, because createControl seeds the combo with this
		// binding address.
		endpointURL = operation.getBinding().getAddress().toString();
		IContributionItem comboCI = new ControlContribution("URL") {
			protected Control createControl(Composite parent) {
				urls = new Combo(parent, SWT.DROP_DOWN | SWT.BORDER);
				urls.setItems(new String[] { endpointURL });
				urls.select(0);
				return urls;
			}
		};
		manager.add(comboCI);
		Action preferences = new Action("&Preferences", ImageDescriptor.createFromFile(Graphics.class, "icons/preferences.gif")) {
			@Override
			public void run() {
				// Loads the stored style settings, lets the user edit them and stores them only if
				// the settings dialog was saved.
				SoapGuiDialogSettings newSettings = null;
				SoapGuiDialogSettings styleSettings = ProjectPreferences.getInstance().getSettings(
						preferencePath, "styleSettings");
				newSettings = getNewSettings(styleSettings.getName(), styleSettings);
				if (newSettings != null) {
					ProjectPreferences.getInstance().setProjectSettings(preferencePath, newSettings);
				}
			}
		};
		preferences.setAccelerator(SWT.CTRL | 'P');
		preferences.setToolTipText("Set prefences of this dialog");
		manager.add(preferences);
		// Starts in reuse mode, so by default replies refill the last response dialog.
		sameDialogAction = new SameDialogAction(display, true);
		manager.add(sameDialogAction);
		manager.add(new Separator());
		manager.update(false);
		toolBar.pack();
		toolBar.layout(true);
		DisposeListener.setActionChecker(this);
		checkActions();
		enableExecuter(true);
		actionsCreated = true;
	}

	/**
	 * shows a settings dialog for the given settings
	 * @param settingsName
	 * @param dialogSettings
	 * @return the new settings if they were saved, otherwise null
	 */
	public SoapGuiDialogSettings getNewSettings(String settingsName, IDialogSettings dialogSettings) {
		// Returns null when the settings dialog closes without saving. Saved settings are renamed
		// to settingsName so they replace the same entry.
		SettingsDialog settingsDialog = new SettingsDialog(shell.getDisplay(), settingsName,
				dialogSettings);
		settingsDialog.show();
		if (settingsDialog.isSave()) {
			SoapGuiDialogSettings newSettings = (SoapGuiDialogSettings) settingsDialog.getSettings();
			newSettings.setName(settingsName);
			LOG.debug("new Settings");
			return newSettings;
		}
		return null;
	}

	/** @see SOAPDialog#getParameter() */
	@Override
	protected WsdlObject getParameter() {
		return operation.getInputParameter();
	}

	/**
	 * @see SOAPDialog#isEditable()
	 * return true !!
	 */
	@Override
	protected boolean isEditable() {
		return true;
	}

	@Override
	protected void readSettings() {
		if (settingsReaden)
			return;
		// Needs the combo from createActions. Stored values are looked up by the request's path
		// and name.
		SoapGuiDialogSettings requestSetting = ProjectPreferences.getInstance().getProjectSettings(
				request.getPath(), request.getName());
		String[] urlArray = requestSetting.getArray("urls");
		String defaultURL = requestSetting.get("defaultURL");
		// Without a stored default, the binding address becomes the default.
		if (defaultURL == null)
			defaultURL = endpointURL;
		// An empty stored list leaves the combo as createActions built it.
		if (urlArray.length > 0) {
			int defaultIndex = 0;
			urls.removeAll();
			for (int i = 0; i < urlArray.length; i++) {
				urls.add(urlArray[i]);
				// For example, stored [a, b, c] with default b selects index 1. A default that is
				// not in the list selects index 0.
				if (defaultURL.equals(urlArray[i]))
					defaultIndex = i;
			}
			urls.select(defaultIndex);
		}
		settingsReaden = true;
	}

	@Override
	protected void saveSettings() {
		// Saves the full item list and the current combo text as the default. readSettings reads
		// both back.
		ProjectPreferences.getInstance().getProjectSettings(request.getPath(), request.getName())
				.put("urls", urls.getItems());
		ProjectPreferences.getInstance().getProjectSettings(request.getPath(), request.getName())
				.put("defaultURL", urls.getText());

	}

	@Override
	protected void postCreateElements() {
	}

	@Override
	protected String getTitle() {
		return request.getName();
	}

}
