/*
 * Runs request jobs against a freshly published web service through the real request, response and
 * new-request dialogs, driving them the way a user would. The BeforeClass method builds one
 * project whose operations are kept by name, then starts a daemon thread that creates a display
 * with object tracking and pumps its events forever. The rule hands every test body to that thread
 * with syncExec, so all widget calls in the tests and helpers happen on the display's thread.
 * Helpers find toolbar items by tooltip, widgets by schema path and response dialogs by shell
 * data, and waitFor pumps events until a condition holds. The After method disposes every shell so
 * the next test starts with none.
 */
package eu.belmetia.soapgui.soapgui_pr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import eu.belmetia.soapgui.TestEnvironment;
import eu.belmetia.soapgui.conf.ProjectPreferences;
import eu.belmetia.soapgui.soap.SoapGuiLink;
import eu.belmetia.soapgui.tools.SOAPHelper;
import eu.belmetia.soapgui.ui.SoapGuiBooleanWidget;
import eu.belmetia.soapgui.ui.SoapGuiDateTimeWidget;
import eu.belmetia.soapgui.ui.SoapGuiGroup;
import eu.belmetia.soapgui.ui.SoapGuiIntWidget;
import eu.belmetia.soapgui.ui.SoapGuiTextWidget;
import eu.belmetia.soapgui.ui.SoapGuiWidgetI;
import eu.belmetia.soapgui.wsdl.Operation;
import eu.belmetia.soapgui.wsdl.Request;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.WebServiceException;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.Timeout;
import org.junit.runners.model.Statement;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * J6, J7, J8 and J11 against MyWebServices, through the actions and dialogs the Projects view uses.
 * One display serves all tests: its thread runs each test, which keeps its own JUnit timeout.
 */
public class RequestJobsTest {

	/**
	 * Base address of the published service; it gives the project's WSDL, the expected default URL
	 * of new requests and, with a space added, a URL that cannot be parsed.
	 */
	private static String url;
	/**
	 * Shared by all tests, so requests added in one test stay on the operation; tests use request
	 * names that no other test uses on the same operation.
	 */
	private static Map<String, Operation> operations = new HashMap<String, Operation>();
	/**
	 * Assigned on the pumping thread before the latch opens, so it is set before the first test
	 * runs.
	 */
	private static Display display;

	/** Each test runs on the display's thread, under a timeout. */
	@Rule
	public RuleChain rules = RuleChain.outerRule(Timeout.seconds(60)).around((base, description) -> new Statement() {
		// Timeout is the outer rule, so the timeout wraps this statement while it blocks in
		// syncExec and the display thread runs the test.
		public void evaluate() throws Throwable {
			// syncExec takes only a Runnable, so any failure, assertion errors included, is caught
			// inside and carried out in this array.
			Throwable[] failure = new Throwable[1];
			display.syncExec(() -> {
				try {
					base.evaluate();
				} catch (Throwable t) {
					failure[0] = t;
				}
			});
			// Rethrown on the calling thread so JUnit reports it as the test's own failure.
			if (failure[0] != null) {
				throw failure[0];
			}
		}
	});

	/**
	 * Runs before the rule is first used, which needs the display this method creates.
	 */
	@BeforeClass
	public static void project() throws Exception {
		// Switched before the project is added, so its settings go to the temporary store.
		TestEnvironment.useTemporaryStore();
		url = TestEnvironment.publishMyWebServices();
		// Only the first binding's operations are kept, keyed by name; a later operation with the
		// same name would replace an earlier one.
		for (Operation operation : TestEnvironment.addProject("requests", url + "?wsdl").getBindings()[0].getOperations()) {
			operations.put(operation.getName(), operation);
		}
		// Holds this method until the new thread has assigned the display.
		CountDownLatch created = new CountDownLatch(1);
		Thread thread = new Thread(() -> {
			// tracking lists the display's live images
			DeviceData data = new DeviceData();
			// Tracking makes getDeviceData().objects list the live graphics objects that images()
			// counts.
			data.tracking = true;
			display = new Display(data);
			created.countDown();
			while (true) {
				// readAndDispatch also runs the runnables that syncExec queues, which is how the
				// rule's test bodies reach this thread.
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		created.await();
	}

	@After
	public void closeShells() {
		// Without this, responses() and shellOf would also find dialogs left open by earlier
		// tests.
		for (Shell shell : display.getShells()) {
			shell.dispose();
		}
	}

	@Test
	public void newRequestActionAddsTheNamedRequestWithTheBindingAddress() {
		Operation operation = operations.get("Hello");
		// An existing request, so the dialog can be checked for refusing a name that is already
		// taken.
		operation.addRequest("taken");
		TreeViewer viewer = tree(operation);
		Shell shell = viewer.getControl().getShell();
		IWorkbenchWindow window = TestEnvironment.windowOf(shell);
		List<String> answers = new ArrayList<String>();
		// Queued before the action runs; it can only run once the action's dialog is open and
		// pumping events, and it finds the dialog through its shell's data.
		display.asyncExec(() -> {
			NewRequestDialog dialog = (NewRequestDialog) shellOf(NewRequestDialog.class).getData();
			Button ok = button(dialog.getShell(), "OK");
			// Each name records OK's enabled state and the error message: empty and taken names
			// disable OK, and "hello1" enables it with no message.
			for (String name : new String[] { "", "taken", "hello1" }) {
				dialog.requestNameText.setText(name);
				answers.add(ok.getEnabled() + " " + dialog.getErrorMessage());
			}
			ok.notifyListeners(SWT.Selection, new Event());
		});
		new NewRequestAction("New request", window, operation).run();
		assertEquals(Arrays.asList("false Give a name for a new request", "false A request with this name exist already", "true null"), answers);
		Request request = null;
		// The last request named hello1 wins; null is left if none exists.
		for (Request r : operation.getRequests()) {
			request = r.getName().equals("hello1") ? r : request;
		}
		// A new request's stored defaultURL is the service address, read from the project settings
		// under the request's path and name.
		assertEquals(url, ProjectPreferences.getInstance().getProjectSettings(request.getPath(), "hello1").get("defaultURL"));
		// The action also selects the new request in the tree.
		assertEquals("hello1", ((Request) viewer.getTree().getSelection()[0].getData()).getName());
	}

	@Test
	public void openedRequestShowsTheSchemaFormTheXmlAndTheOptionalToggles() {
		// Field paths join schema part names with '#', so "address#city" is the city inside
		// address.
		RequestDialog dialog = open("shipmentInfo", "form");
		Map<String, SoapGuiWidgetI> fields = fields(dialog);
		assertTrue(fields.get("address") instanceof SoapGuiGroup);
		assertTrue(fields.get("address#city") instanceof SoapGuiTextWidget);
		assertTrue(fields.get("uniqueId") instanceof SoapGuiIntWidget);
		assertTrue(fields.get("everyType#booleanValue") instanceof SoapGuiBooleanWidget);
		assertTrue(fields.get("everyType#dateValue") instanceof SoapGuiDateTimeWidget);
		fields.get("address#city").setText("Lisbon");
		// Switching to the XML tab shows the form value; switching back keeps it.
		selectTab(dialog, 1);
		assertTrue(dialog.xmlText.getText(), dialog.xmlText.getText().contains("<city>Lisbon</city>"));
		selectTab(dialog, 0);
		assertEquals("Lisbon", fields(dialog).get("address#city").getText());
		// After hiding all optional parts, the city field is invisible and only the opposite
		// toolbar item is enabled.
		press(dialog, "Make all not");
		assertFalse(fields(dialog).get("address#city").getComposite().getVisible());
		assertTrue(tool(dialog, "Make all optional").getEnabled() && !tool(dialog, "Make all not").getEnabled());
		press(dialog, "Make all optional");
		assertTrue(fields(dialog).get("address#city").getComposite().getVisible());
	}

	@Test
	public void executeSendsTheFormValuesAndShowsTheReturnedValueAndTime() {
		// 2 plus 3 gives "5" in the response's return field.
		RequestDialog dialog = open("add", "sum");
		fields(dialog).get("arg0").setText("2");
		fields(dialog).get("arg1").setText("3");
		ResponseDialog response = execute(dialog);
		assertEquals("5", fields(response).get("return").getText());
		// The response title is the response element name, then "ms :" and the elapsed
		// milliseconds.
		assertTrue(response.shell.getText(), response.shell.getText().matches("sumResponse, ms :\\d+"));
		// Reopening the request shows 3 again, so the executed call was saved with the request.
		assertEquals("3", fields(open(operations.get("add"), "sum")).get("arg1").getText());
	}

	@Test
	public void deleteRequestActionRemovesTheRequestFromTreeAndSettings() {
		Operation operation = operations.get("SayHello");
		Request request = operation.addRequest("gone");
		TreeViewer viewer = tree(operation);
		// The first child of the operation's tree item is the only request, "gone".
		viewer.setSelection(new StructuredSelection(viewer.getTree().getItem(0).getItem(0).getData()));
		new DeleteRequestAction("Remove this request", null).run();
		// Removal clears the tree item, the operation's requests and the request's stored
		// settings.
		assertEquals(0, viewer.getTree().getItem(0).getItemCount());
		assertFalse(operation.existRequest("gone"));
		assertNull(ProjectPreferences.getInstance().getProjectSettings(request.getPath(), "gone"));
	}

	@Test
	public void complexFormValuesGoOutAndReturnedArraysFillTablesWithEveryRow() {
		RequestDialog dialog = open("shipmentInfo", "ship");
		int[] n = { 0 };
		// Every Text gets the next counter value, 1, 2, 3 and so on in tree order.
		each(dialog.requestPanel.getComposite(), c -> {
			if (c instanceof Text) {
				((Text) c).setText(String.valueOf(++n[0]));
			}
		});
		// A 30-character street, so the table cell shows only its first 25 characters.
		fields(dialog).get("shipmentInfoRequest#addressEmbedded#street").setText("Kurfuerstendammkurfuerstendamm");
		ResponseDialog response = execute(dialog);
		List<Table> tables = new ArrayList<Table>();
		each(response.shell, c -> {
			if (c instanceof Table) {
				tables.add((Table) c);
			}
		});
		// The first table's group counts 4 address rows and the second table holds 6 rows.
		assertEquals("adresses, 4 entries", ((Group) tables.get(0).getParent()).getText());
		assertEquals(6, tables.get(1).getItemCount());
		assertEquals("Milano", tables.get(0).getItem(3).getText(0));
		assertEquals("1", tables.get(0).getItem(1).getText(0));
		assertEquals("Kurfuerstendammkurfuerste", tables.get(0).getItem(1).getText(3));
		// Cell bounds are zero until the table is laid out, so events are pumped until the cell
		// has a width.
		waitFor(() -> tables.get(0).getItem(1).getBounds(3).width > 0);
		Rectangle cell = tables.get(0).getItem(1).getBounds(3);
		Event hover = new Event();
		// A hover two pixels inside the truncated cell makes the table open a tip shell.
		hover.x = cell.x + 2;
		hover.y = cell.y + 2;
		tables.get(0).notifyListeners(SWT.MouseHover, hover);
		Shell tip = Arrays.stream(response.shell.getShells()).filter(Shell::getVisible).findFirst().get();
		// The tip shows the full, untruncated street.
		assertEquals("Kurfuerstendammkurfuerstendamm", ((Label) tip.getChildren()[0]).getText());
	}

	@Test
	public void sameDialogToggleDecidesWhetherTheNextResponseReusesTheLastDialog() {
		RequestDialog dialog = open("Hello", "greet");
		fields(dialog).get("arg0").setText("Ann");
		ResponseDialog first = execute(dialog);
		fields(dialog).get("arg0").setText("Bob");
		// With the toggle in its initial state the second call refills the first response dialog,
		// so there is still one response and it shows Bob's greeting.
		assertSame(first, execute(dialog));
		assertEquals(1, responses().size());
		assertEquals("Hello and Salaam Bob!", fields(first).get("return").getText());
		// After the toggle, the next call opens a second response dialog.
		press(dialog, "Use the last response");
		execute(dialog);
		assertEquals(2, responses().size());
	}

	@Test
	public void requestDialogKeepsOneFormWhenReturningToTheGuiTab() {
		RequestDialog dialog = open("Hello", "again");
		for (int i = 0; i < 3; i++) {
			selectTab(dialog, 1);
			selectTab(dialog, 0);
		}
		// Three round trips between tabs still leave one form.
		assertEquals(1, Arrays.stream(dialog.tabFolder.getChildren()).filter(c -> c instanceof ScrolledComposite).count());
	}

	@Test
	public void responseDialogKeepsOneToolbarWhenReturningToTheGuiTab() {
		RequestDialog dialog = open("Hello", "tabs");
		ResponseDialog response = execute(dialog);
		selectTab(response, 1);
		selectTab(response, 0);
		assertEquals(1, Arrays.stream(response.shell.getChildren()).filter(c -> c instanceof ToolBar).count());
	}

	@Test
	public void waitingForASlowCallMakesNoImageAtEachPoll() {
		RequestDialog dialog = open("hasso", "polled");
		fields(dialog).get("arg0").setText("2");
		long images = images();
		press(dialog, "Execute");
		// Events are pumped for half a second so the dialog polls the running call many times.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		press(dialog, "Stop");
		// at most the four icons of the stop button's animation, each with its disabled form
		long made = images() - images;
		assertTrue(made + " images", made <= 8);
	}

	@Test
	public void stopCancelsTheRunningCall() {
		RequestDialog dialog = open("hasso", "slow");
		// Stop must enable Execute at once, and no response dialog may appear even after four
		// seconds of pumping events.
		fields(dialog).get("arg0").setText("3");
		press(dialog, "Execute");
		assertTrue(tool(dialog, "Stop").getEnabled());
		press(dialog, "Stop");
		assertTrue(tool(dialog, "Execute").getEnabled());
		long end = System.currentTimeMillis() + 4000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertTrue(responses().isEmpty());
	}

	@Test
	public void executeOnTheXmlTabSendsTheTextAsTyped() {
		RequestDialog dialog = open("add", "typed");
		selectTab(dialog, 1);
		// The empty arg elements are filled in the XML text; 40 plus 2 coming back as 42 shows the
		// typed text was sent.
		dialog.xmlText.setText(dialog.xmlText.getText().replace("<arg0/>", "<arg0>40</arg0>").replace("<arg1/>", "<arg1>2</arg1>"));
		assertEquals("42", fields(execute(dialog)).get("return").getText());
	}

	@Test
	public void soapFaultShowsTheErrorBox() throws Exception {
		RequestDialog dialog = open("shipmentInfo", "fault");
		selectTab(dialog, 1);
		// (?s) lets '.' match newlines, so everything from shipmentInfoRequest to everyType
		// becomes a single uniqueId element.
		dialog.xmlText.setText(dialog.xmlText.getText().replaceAll("(?s)<shipmentInfoRequest>.*</everyType>", "<uniqueId>1</uniqueId>"));
		String error = errorBox(() -> press(dialog, "Execute"));
		assertTrue(error, error.startsWith("SOAPFaultException :") && error.contains("getAddressEmbedded()"));
		// After a fault, Execute is enabled again and no response dialog opened.
		assertTrue(tool(dialog, "Execute").getEnabled() && responses().isEmpty());
	}

	@Test
	public void refusedConnectionToTheComboUrlShowsTheErrorBox() throws Exception {
		RequestDialog dialog = open("add", "nowhere");
		// The port comes from freePort, so the connection is expected to be refused.
		setUrl(dialog, "http://127.0.0.1:" + TestEnvironment.freePort() + "/services");
		String error = errorBox(() -> press(dialog, "Execute"));
		assertTrue(error, error.contains("Connection refused"));
	}

	@Test
	public void requestThatCannotBePreparedIsNotSentButShowsTheErrorBox() throws Exception {
		RequestDialog dialog = open("add", "typo");
		// A first successful call saves the request's call text, which the last assertion compares
		// against.
		execute(dialog);
		String sent = request(operations.get("add"), "typo").getCall();
		int shown = responses().size();
		// "my services" holds a space, which makes the path illegal.
		setUrl(dialog, url.replace("/services", "/my services"));
		// Setting the URL alone already leaves a WebServiceException as the dialog's response
		// object, before Execute is pressed.
		assertTrue(String.valueOf(dialog.getSOAPResonseObject()), dialog.getSOAPResonseObject() instanceof WebServiceException);
		String error = errorBox(() -> press(dialog, "Execute"));
		assertTrue(error, error.startsWith("Illegal character in path"));
		// The failed attempt opens no response dialog and leaves the saved call unchanged.
		assertTrue(tool(dialog, "Execute").getEnabled() && responses().size() == shown);
		assertEquals(sent, request(operations.get("add"), "typo").getCall());
	}

	@Test
	public void reopenedRequestKeepsTheFieldsHiddenInIt() {
		RequestDialog dialog = open("shipmentInfo", "hide");
		each(dialog.requestPanel.getComposite(), c -> {
			if (c instanceof Text) {
				((Text) c).setText("1");
			}
		});
		execute(dialog);
		for (String path : new String[] { "address#city", "shipmentInfoRequest#addressEmbedded" }) {
			// A double-click on a field's composite minimizes it; both minimized fields are
			// checked after the request is reopened.
			fields(dialog).get(path).getComposite().notifyListeners(SWT.MouseDoubleClick, new Event());
		}
		dialog.shell.close();
		Map<String, SoapGuiWidgetI> fields = fields(open(operations.get("shipmentInfo"), "hide"));
		assertTrue(fields.get("address#city").isMinimalized() && fields.get("shipmentInfoRequest#addressEmbedded").isMinimalized());
		// The minimized group still has its child field in the reopened form.
		assertTrue(fields.containsKey("shipmentInfoRequest#addressEmbedded#city"));
	}

	@Test
	public void simpleParametersOfADocumentLiteralOperationFollowTheSchemasElementForm() throws Exception {
		Map<String, String> namespaces = requestNamespaces(operation("total.wsdl", "unqualified"));
		// requestNamespaces writes a missing namespace as the string "null", so count is
		// unqualified while note is in the shop namespace.
		assertEquals("null", namespaces.get("count"));
		assertEquals("urn:soamoa:shop", namespaces.get("note"));
	}

	@Test
	public void simpleParametersOfAQualifiedSchemaStayQualified() throws Exception {
		Map<String, String> namespaces = requestNamespaces(operation("tns.wsdl", "qualified"));
		assertEquals("urn:soamoa:echo", namespaces.get("value"));
		assertEquals("urn:soamoa:echo", namespaces.get("mode"));
	}

	@Test
	public void repeatedSimpleResponseElementFillsATableWithARowPerValue() throws Exception {
		Operation operation = operation("total.wsdl", "simpleArray");
		String envelope = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><ns2:totalResponse xmlns:ns2=\"urn:soamoa:shop\">"
				+ "<return>10.0</return><items>pen</items><items>ink</items><items>paper</items></ns2:totalResponse></S:Body></S:Envelope>";
		// The response is parsed from a hand-written envelope with three repeated items elements,
		// so no call is made.
		SOAPMessage response = MessageFactory.newInstance().createMessage(null, new ByteArrayInputStream(envelope.getBytes("UTF-8")));
		// The last two arguments give the response element name and a count.
		ResponseDialog dialog = new ResponseDialog(display, operation.getContext(), operation, response, "totalResponse", 1);
		dialog.show();
		List<Table> tables = new ArrayList<Table>();
		each(dialog.shell, c -> {
			if (c instanceof Table) {
				tables.add((Table) c);
			}
		});
		assertEquals("items, 3 entries", ((Group) tables.get(0).getParent()).getText());
		assertEquals("items", tables.get(0).getColumn(0).getText());
		List<String> rows = new ArrayList<String>();
		for (TableItem item : tables.get(0).getItems()) {
			rows.add(item.getText(0));
		}
		// Rows follow the order of the items elements.
		assertEquals(Arrays.asList("pen", "ink", "paper"), rows);
		assertEquals("10.0", fields(dialog).get("totalResponse#return").getText());
	}

	@Test
	public void widgetTypeOfAPartIsFoundForItsPrefixedSoapElement() throws Exception {
		Operation operation = operation("total.wsdl", "widgetType");
		// The style is set on the context before the widget type is looked up.
		operation.getContext().setStyle(operation.getStyle());
		String envelope = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><ns2:total xmlns:ns2=\"urn:soamoa:shop\"/></S:Body></S:Envelope>";
		SOAPMessage message = MessageFactory.newInstance().createMessage(null, new ByteArrayInputStream(envelope.getBytes("UTF-8")));
		SOAPElement total = (SOAPElement) message.getSOAPBody().getChildElements().next();
		// The first input part, matched with the ns2-prefixed total element, gets a group widget.
		assertEquals("eu.belmetia.soapgui.ui.SoapGuiGroup", operation.getContext().getGuiType(operation.getInputParameter().getChildren()[0], total));
	}

	/** A saved request whose branch of a choice is an element without a type name opens on that branch. */
	@Test
	public void reopenedRequestShowsTheSentBranchOfAnElementWithoutTypeName() throws Exception {
		Operation operation = operation("pick.wsdl", "untyped");
		// The saved call holds the codes branch, so reopening the request must select that
		// branch's tab.
		operation.addRequest("codes").saveCalls("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
				+ "<ns2:pick xmlns:ns2=\"urn:soamoa:pick\"><codes>1 2</codes></ns2:pick></S:Body></S:Envelope>");
		RequestDialog dialog = open(operation, "codes");
		List<String> selected = new ArrayList<String>();
		each(dialog.requestPanel.getComposite(), c -> {
			if (c instanceof TabFolder) {
				selected.add(((TabFolder) c).getSelection()[0].getText());
			}
		});
		// The form holds exactly one TabFolder and its selected tab is codes.
		assertEquals(Arrays.asList("codes"), selected);
	}

	/** The operation of a project made from a WSDL under the test resources. */
	private Operation operation(String wsdl, String projectName) throws Exception {
		// The resource is under the soap test package; only the first operation of the first
		// binding is returned.
		return TestEnvironment.addProject(projectName, getClass().getResource("/eu/belmetia/soapgui/soap/" + wsdl).toString()).getBindings()[0].getOperations()[0];
	}

	/** The namespace of each element of the request that the operation's request dialog builds, by local name. */
	private Map<String, String> requestNamespaces(Operation operation) throws Exception {
		// A new request named form is opened, and its XML tab text is parsed.
		operation.addRequest("form");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness getLocalName and getNamespaceURI would return null.
		factory.setNamespaceAware(true);
		Document request = factory.newDocumentBuilder().parse(new InputSource(new StringReader(open(operation, "form").getXmlText())));
		// "*" matches every element in document order, envelope and body included.
		NodeList elements = request.getElementsByTagName("*");
		Map<String, String> namespaces = new HashMap<String, String>();
		for (int i = 0; i < elements.getLength(); i++) {
			// A later element with the same local name replaces an earlier one; String.valueOf
			// turns a null namespace into "null".
			namespaces.put(elements.item(i).getLocalName(), String.valueOf(elements.item(i).getNamespaceURI()));
		}
		return namespaces;
	}

	/** Adds the request and opens it as a double-click on the request in the view does. */
	private RequestDialog open(String operationName, String requestName) {
		operations.get(operationName).addRequest(requestName);
		return open(operations.get(operationName), requestName);
	}

	private static Request request(Operation operation, String requestName) {
		Request request = null;
		for (Request r : operation.getRequests()) {
			// The last request with the name wins; null if there is none.
			request = r.getName().equals(requestName) ? r : request;
		}
		return request;
	}

	private RequestDialog open(Operation operation, String requestName) {
		Request request = request(operation, requestName);
		// Display.getCurrent is the shared display here because every caller runs on its thread;
		// the message is built from the request's saved call.
		RequestDialog dialog = new RequestDialog(Display.getCurrent(), operation.getContext(), request,
				SOAPHelper.getSOAPMessage(operation.getContext(), request.getCall(), operation, true));
		dialog.show();
		return dialog;
	}

	/** Presses Execute and waits until the dialog is idle again; returns the newest response dialog. */
	private ResponseDialog execute(RequestDialog dialog) {
		press(dialog, "Execute");
		// Execute is disabled while a call runs, so waiting until it is enabled waits for the call
		// to end.
		waitFor(() -> tool(dialog, "Execute").getEnabled());
		List<ResponseDialog> responses = responses();
		// The last response dialog in getShells order; it is the reused one when a response dialog
		// is reused.
		return responses.get(responses.size() - 1);
	}

	private static long images() {
		// Counts only Image objects among the tracked ones; this needs the tracking set in the
		// BeforeClass method.
		return Arrays.stream(display.getDeviceData().objects).filter(o -> o instanceof Image).count();
	}

	private List<ResponseDialog> responses() {
		List<ResponseDialog> responses = new ArrayList<ResponseDialog>();
		for (Shell shell : display.getShells()) {
			// Response dialogs are recognised by their shell's data.
			if (shell.getData() instanceof ResponseDialog) {
				responses.add((ResponseDialog) shell.getData());
			}
		}
		return responses;
	}

	/**
	 * Runs the action and returns the message of the error box it opens. The box is a native GTK
	 * dialog: it is found as the display's modal dialog and answered with GTK's response signal.
	 */
	private String errorBox(Runnable action) throws Exception {
		String[] message = new String[1];
		// Both the display's getModalDialog and the box's handle field are private, so they are
		// read by reflection.
		Method modalDialog = Display.class.getDeclaredMethod("getModalDialog");
		Field handle = MessageBox.class.getDeclaredField("handle");
		modalDialog.setAccessible(true);
		handle.setAccessible(true);
		// Scheduled before the action runs, so it can fire while the action's box is open; it
		// re-arms itself every 50 ms until a box is found.
		display.timerExec(50, new Runnable() {
			public void run() {
				try {
					MessageBox box = (MessageBox) modalDialog.invoke(display);
					if (box == null) {
						display.timerExec(50, this);
						return;
					}
					message[0] = box.getMessage();
					// Emitting the response signal with cancel closes the native box, which lets
					// the action return.
					OS.g_signal_emit_by_name(handle.getLong(box), OS.response, GTK.GTK_RESPONSE_CANCEL);
				} catch (ReflectiveOperationException e) {
					// A reflection failure becomes the message, so waitFor still ends and the
					// assertion shows the error.
					message[0] = e.toString();
				}
			}
		});
		action.run();
		waitFor(() -> message[0] != null);
		return message[0];
	}

	private TreeViewer tree(Operation operation) {
		TreeViewer viewer = new TreeViewer(new Shell(display));
		// Input is an array of operations, and requests are their only children; getParent is
		// never needed here.
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return (Object[]) input;
			}

			public Object[] getChildren(Object parent) {
				return parent instanceof Operation ? ((Operation) parent).getRequests() : new Object[0];
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				return element instanceof Operation;
			}
		});
		viewer.setInput(new Object[] { operation });
		// Expanding creates the request items that the delete test reads at getItem(0).getItem(0).
		viewer.expandAll();
		// Registering the viewer lets the context actions find its selection.
		ContextAction.registerViewer(viewer);
		return viewer;
	}

	/** The form's widgets by the path of their schema part. */
	private static Map<String, SoapGuiWidgetI> fields(SOAPDialog dialog) {
		Map<String, SoapGuiWidgetI> fields = new HashMap<String, SoapGuiWidgetI>();
		// Works for response dialogs too, since both kinds have a request panel; a later widget
		// with the same path replaces an earlier one.
		each(dialog.requestPanel.getComposite(), c -> {
			if (c.getData() instanceof SoapGuiLink) {
				SoapGuiLink link = (SoapGuiLink) c.getData();
				fields.put(link.getWsdlObject().getPath().getMaxPath(), link.getSoapGuiWidget());
			}
		});
		return fields;
	}

	private static void each(Control control, java.util.function.Consumer<Control> action) {
		// Pre-order, depth first: the control itself, then each child subtree.
		action.accept(control);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				each(child, action);
			}
		}
	}

	private Shell shellOf(Class<?> dialogClass) {
		for (Shell shell : display.getShells()) {
			// The first shell whose data is an instance of the class; null if none.
			if (dialogClass.isInstance(shell.getData())) {
				return shell;
			}
		}
		return null;
	}

	private static Button button(Shell shell, String text) {
		Button[] found = new Button[1];
		each(shell, c -> {
			// The last matching button in tree order is returned; null if none.
			if (c instanceof Button && ((Button) c).getText().equals(text)) {
				found[0] = (Button) c;
			}
		});
		return found[0];
	}

	private static ToolItem tool(SOAPDialog dialog, String toolTip) {
		for (Control control : dialog.shell.getChildren()) {
			if (control instanceof ToolBar) {
				for (ToolItem item : ((ToolBar) control).getItems()) {
					// Matches on the start of the tooltip; String.valueOf turns a null tooltip
					// into "null" instead of failing.
					if (String.valueOf(item.getToolTipText()).startsWith(toolTip)) {
						return item;
					}
				}
			}
		}
		// Returns null when no item matches, so press would then fail with a NullPointerException.
		return null;
	}

	/** Types the address into the URL combo of the dialog's toolbar. */
	private static void setUrl(SOAPDialog dialog, String address) {
		for (Control control : dialog.shell.getChildren()) {
			// The first child of each toolbar is taken to be the URL combo.
			if (control instanceof ToolBar) {
				((Combo) ((ToolBar) control).getChildren()[0]).setText(address);
			}
		}
	}

	private static void press(SOAPDialog dialog, String toolTip) {
		tool(dialog, toolTip).notifyListeners(SWT.Selection, new Event());
	}

	private static void selectTab(SOAPDialog dialog, int index) {
		// setSelection sends no Selection event, so the event is sent by hand to make the dialog
		// react to the tab change.
		dialog.tabFolder.setSelection(index);
		dialog.tabFolder.notifyListeners(SWT.Selection, new Event());
	}

	private void waitFor(BooleanSupplier condition) {
		while (!condition.getAsBoolean()) {
			// Sleeps briefly instead of calling display.sleep, which could block with no event
			// due, so clock-based conditions are rechecked; there is no limit besides the rule's
			// timeout.
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
