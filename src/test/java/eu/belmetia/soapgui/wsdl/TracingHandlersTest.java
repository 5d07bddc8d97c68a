/*
 * A message-mode Dispatch client for MyWebServicesPort is built, and ServerLogicalHandlerBase and
 * SOAPLoggingHandler are installed as its handler chain. It sends an add request of 2 and 3 while
 * System.out is redirected to a buffer. The test passes when System.out is still that redirect
 * after the call and the buffer shows both the request argument and the returned 5.
 */
package eu.belmetia.soapgui.wsdl;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import eu.belmetia.soapgui.TestEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.soap.SOAPBinding;

import org.junit.Test;

/** The tracing handlers in the handler chain of a call to MyWebServices. */
public class TracingHandlersTest {

	@Test(timeout = 30000)
	public void handlersTraceTheCallAndLeaveStandardOutputInPlace() throws Exception {
		QName port = new QName("http://endpoint.test.soapgui.belmetia.eu/", "MyWebServicesPort");
		Service service = Service.create(new QName("http://endpoint.test.soapgui.belmetia.eu/", "MyWebServicesService"));
		// addPort sets the binding and endpoint address directly, so no WSDL is fetched.
		service.addPort(port, SOAPBinding.SOAP11HTTP_BINDING, TestEnvironment.publishMyWebServices());
		Dispatch<SOAPMessage> dispatch = service.createDispatch(port, SOAPMessage.class, Service.Mode.MESSAGE);
		List<Handler> chain = new ArrayList<Handler>();
		chain.add(new ServerLogicalHandlerBase());
		chain.add(new SOAPLoggingHandler());
		dispatch.getBinding().setHandlerChain(chain);
		// Null MIME headers make createMessage parse the envelope bytes alone.
		SOAPMessage request = MessageFactory.newInstance().createMessage(null, new ByteArrayInputStream(
				("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><ns:add xmlns:ns=\"http://endpoint.test.soapgui.belmetia.eu/\">"
						+ "<arg0>2</arg0><arg1>3</arg1></ns:add></S:Body></S:Envelope>").getBytes(StandardCharsets.UTF_8)));
		// Kept so the real console can be restored.
		PrintStream console = System.out;
		ByteArrayOutputStream traced = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer straight away.
		PrintStream trace = new PrintStream(traced, true, "UTF-8");
		System.setOut(trace);
		try {
			dispatch.invoke(request);
			// The handlers must not replace System.out while tracing.
			assertSame(trace, System.out);
		} finally {
			// Restored in finally so later tests print to the console again.
			System.setOut(console);
		}
		String output = traced.toString("UTF-8");
		assertTrue(output, output.contains("<arg0>2</arg0>") && output.contains("<return>5</return>"));
	}
}
