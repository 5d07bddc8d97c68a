/*
 * Hand-built SOAP 1.1 envelopes are posted over HttpURLConnection, and each test checks the raw
 * response text. One test calls MyWebServices; the other publishes a SourceProvider endpoint on a
 * free port and stops it afterwards.
 */
package eu.belmetia.soapgui.test.endpoint;

import static org.junit.Assert.assertTrue;

import eu.belmetia.soapgui.TestEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.ws.Endpoint;

import org.junit.Test;

/**
 * J13: the test servers answer SOAP calls; SourceProvider is published as its main does, on a free
 * port instead of 8084.
 */
public class EndpointServersTest {

	private static String call(String address, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		// Enabling output makes the connection send a POST.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		// An empty quoted SOAPAction, as SOAP 1.1 over HTTP expects the header.
		connection.setRequestProperty("SOAPAction", "\"\"");
		connection.getOutputStream().write(("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
				+ body + "</S:Body></S:Envelope>").getBytes(StandardCharsets.UTF_8));
		// getInputStream throws an IOException on an error status such as a SOAP fault's 500,
		// which fails the calling test.
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test(timeout = 30000)
	public void myWebServicesAnswersAdd() throws Exception {
		String answer = call(TestEnvironment.publishMyWebServices(),
				"<ns:add xmlns:ns=\"http://endpoint.test.soapgui.belmetia.eu/\"><arg0>2</arg0><arg1>3</arg1></ns:add>");
		// 2 plus 3 must come back as 5.
		assertTrue(answer, answer.contains("<return>5</return>"));
	}

	@Test(timeout = 30000)
	public void sourceProviderEchoesThePayload() throws Exception {
		int port = TestEnvironment.freePort();
		Endpoint endpoint = Endpoint.create(new SourceProvider());
		endpoint.publish("http://127.0.0.1:" + port + "/hello/world");
		try {
			String answer = call("http://127.0.0.1:" + port + "/hello/world", "<echo xmlns=\"urn:soamoa\">ping</echo>");
			assertTrue(answer, answer.contains(">ping</echo>"));
		} finally {
			// Stopped in finally so the endpoint is shut down even when the assertion fails.
			endpoint.stop();
		}
	}
}
