/*
 * The suite publishes MyWebServices once and adds a project for it, plus extra services on free
 * loopback ports that return a choice and a SOAP 1.2 answer. Each test makes its own SWT Display
 * and hands an operation, and optionally a saved SOAP call, to code(). code() opens a
 * RequestDialog, triggers Groovy or JUnit generation and finds the viewer shell by its title. The
 * tests then check substrings of the generated Groovy, or compile the generated JUnit class and
 * run it against its live service. Every test disposes its Display in a finally block, whatever
 * the outcome.
 */
package eu.belmetia.soapgui.soapgui_pr;

import static org.junit.Assert.assertTrue;

import eu.belmetia.soapgui.TestEnvironment;
import eu.belmetia.soapgui.soap.Projects;
import eu.belmetia.soapgui.tools.SOAPHelper;
import eu.belmetia.soapgui.wsdl.Operation;
import eu.belmetia.soapgui.wsdl.Request;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.tools.ToolProvider;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.ws.BindingType;
import javax.xml.ws.Endpoint;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * J9 and J10: the Groovy and JUnit buttons of a request dialog turn the request into code shown in a
 * viewer window; MyWebServices answers on a free loopback port.
 */
public class RequestToCodeTest {

	/**
	 * Shared by all tests and set once in the BeforeClass method, so tests may assume it is not
	 * null.
	 */
	private static Projects.Project project;

	@BeforeClass
	public static void project() throws Exception {
		TestEnvironment.useTemporaryStore();
		// JAX-WS endpoints serve their WSDL at the address plus "?wsdl", so the project is built
		// from the live service description.
		project = TestEnvironment.addProject("code", TestEnvironment.publishMyWebServices() + "?wsdl");
	}

	/** Opens a saved request as a double-click does, presses Groovy or JUnit and returns the viewer's text. */
	private static String code(Display display, Operation operation, String call, boolean groovy) throws Exception {
		// The request is named after the operation, e.g. "dateReplyRequest", and that name later
		// picks the viewer shell "dateReplyRequest.groovy".
		Request request = operation.addRequest(operation.getName() + "Request");
		// With a null call the request keeps the call addRequest gave it; either way the dialog's
		// message below is built from request.getCall().
		if (call != null) {
			request.saveCalls(call);
		}
		RequestDialog dialog = new RequestDialog(display, operation.getContext(), request,
				SOAPHelper.getSOAPMessage(operation.getContext(), request.getCall(), operation, true));
		dialog.show();
		if (groovy) {
			dialog.createGroovyScript();
		} else {
			dialog.createJUnitTestCase();
		}
		// Generation opens a separate shell titled with the request name plus ".groovy" or
		// ".java"; its first child is taken to be the StyledText holding the code.
		for (Shell shell : display.getShells()) {
			if (shell.getText().equals(request.getName() + (groovy ? ".groovy" : ".java"))) {
				return ((StyledText) shell.getChildren()[0]).getText();
			}
		}
		// Null when no matching shell exists; compileAndPass and the SOAP 1.2 test assert on that
		// before using the text.
		return null;
	}

	@Test(timeout = 60000)
	public void groovyScriptOfADate() throws Exception {
		Display display = new Display();
		try {
			// The saved call sends arg0 as 2002-09-24T10:30:00.
			String script = code(display, project.getOperation("BelmetiaTestWebServicesPortBinding", "dateReply"), "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
					+ "<end:dateReply xmlns:end=\"http://endpoint.test.soapgui.belmetia.eu/\"><arg0>2002-09-24T10:30:00</arg0>"
					+ "</end:dateReply></S:Body></S:Envelope>", true);
			// GregorianCalendar counts months from 0, so September is written 9 - 1; the other
			// fields are taken straight from the call: 2002, day 24, 10:30:00.
			String date = "javax.xml.datatype.DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar(2002, 9 - 1, 24, 10, 30, 0))";
			// The same date expression must appear both as the proxy argument and on the right of
			// the generated assertion on the response.
			assertTrue(script, script.contains("def dateReplyResponse = proxy.dateReply(" + date + ")\n"));
			assertTrue(script, script.contains("assert (dateReplyResponse == " + date + ")"));
		} finally {
			display.dispose();
		}
	}

	/** A service whose answer holds a choice, as JAXB writes it for an XmlElements property. */
	@WebService
	@SOAPBinding(style = SOAPBinding.Style.RPC)
	public static class PaymentService {
		/**
		 * Always answers with a Cash of 12.5, so the response holds the cash branch of the choice
		 * and never card.
		 */
		public Order order(int id) {
			Order order = new Order();
			Cash cash = new Cash();
			cash.amount = 12.5;
			order.payment = cash;
			return order;
		}
	}

	public static class Order {
		/**
		 * JAXB writes the one Object field as a card or a cash element, chosen by the value's
		 * runtime class.
		 */
		@XmlElements({ @XmlElement(name = "card", type = Card.class), @XmlElement(name = "cash", type = Cash.class) })
		public Object payment;
	}

	public static class Card {
		public String number;
	}

	public static class Cash {
		public double amount;
	}

	@Test(timeout = 60000)
	public void groovyScriptChecksTheReturnedBranchOfAChoice() throws Exception {
		String url = "http://127.0.0.1:" + TestEnvironment.freePort() + "/payment";
		Endpoint.publish(url, new PaymentService());
		Projects.Project choice = TestEnvironment.addProject("choice", url + "?wsdl");
		Display display = new Display();
		try {
			// The choice project has a single binding with a single operation, so index 0 at both
			// levels reaches order.
			String script = code(display, choice.getBindings()[0].getOperations()[0], null, true);
			// The script must navigate into the returned cash branch and compare its amount with
			// 12.5.
			assertTrue(script, script.contains("assert(orderResponse.cash.amount == 12.5)"));
		} finally {
			display.dispose();
		}
	}

	/** A SOAP 1.2 service without arguments whose answer holds a repeated leaf and a text of two lines. */
	@WebService
	@BindingType("http://java.sun.com/xml/ns/jaxws/2003/05/soap/bindings/HTTP/")
	@SOAPBinding(style = SOAPBinding.Style.RPC)
	public static class NoteService {
		public Note note() {
			return new Note();
		}
	}

	public static class Note {
		/**
		 * The second entry contains a real newline, which the generated Groovy must escape inside
		 * its quoted string.
		 */
		public List<String> line = Arrays.asList("first", "second\nthird");
	}

	private static Projects.Project notes;

	/**
	 * Synchronized and lazy so the service is published and its project added only once, even when
	 * the two tests that use it run the call on separate timeout threads.
	 */
	private static synchronized Projects.Project notes() throws Exception {
		if (notes == null) {
			String url = "http://127.0.0.1:" + TestEnvironment.freePort() + "/notes";
			Endpoint.publish(url, new NoteService());
			notes = TestEnvironment.addProject("notes", url + "?wsdl");
		}
		return notes;
	}

	@Test(timeout = 60000)
	public void groovyScriptOfASoap12CallWithoutArguments() throws Exception {
		Display display = new Display();
		try {
			String script = code(display, notes().getBindings()[0].getOperations()[0], null, true);
			// The null check comes first, so a missing viewer shell fails with the assertion
			// message rather than a NullPointerException.
			assertTrue(script, script != null && script.contains("def noteResponse = proxy.note()\n"));
			assertTrue(script, script.contains("assert(noteResponse.line[0] == 'first')\n"));
			// In the Java literal "\\n" is a backslash followed by n, i.e. the escaped newline
			// expected in the Groovy text.
			assertTrue(script, script.contains("assert(noteResponse.line[1] == 'second\\nthird')\n"));
		} finally {
			display.dispose();
		}
	}

	@Test(timeout = 60000)
	public void junitTestCaseCompilesAndPasses() throws Exception {
		Display display = new Display();
		try {
			// Generates JUnit rather than Groovy; the source must carry "Bilecik" as a string
			// argument.
			String source = code(display, project.getOperation("BelmetiaTestWebServicesPortBinding", "shipmentSampleInfo"), null, false);
			assertTrue(source, source.contains("\"Bilecik\", "));
			compileAndPass(source, "ShipmentSampleInfoTest");
			// The name passed must match the public class name of the generated source, or javac
			// rejects the file.
			compileAndPass(code(display, notes().getBindings()[0].getOperations()[0], null, false), "NoteTest");
		} finally {
			display.dispose();
		}
	}

	/** Compiles a generated test case and runs it against its service. */
	private void compileAndPass(String source, String name) throws Exception {
		assertTrue(source, source != null);
		File dir = Files.createTempDirectory("junit-case").toFile();
		File file = new File(dir, name + ".java");
		Files.writeString(file.toPath(), source);
		// Surefire puts the test class path in surefire.test.class.path; outside it,
		// java.class.path is used so javac still sees JUnit and the project classes.
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// The compiler's run returns 0 on success; null streams mean System.in, out and err are
		// used.
		assertTrue(source, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classPath, file.getPath()) == 0);
		// The test's class loader is the parent, so the loaded class shares JUnit and project
		// classes with this runner; try-with-resources closes the loader.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, getClass().getClassLoader())) {
			Result result = JUnitCore.runClasses(loader.loadClass(name));
			// The generated class must pass and hold exactly one test.
			assertTrue(result.getFailures() + "\n" + source, result.wasSuccessful() && result.getRunCount() == 1);
		}
	}
}
