/*
 * A JAX-WS Provider that returns each request payload unchanged as its response; main publishes it
 * as a small local test server.
 */
package eu.belmetia.soapgui.test.endpoint;

import javax.annotation.Resource;
import javax.xml.transform.Source;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Provider;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceProvider;

@WebServiceProvider()
public class SourceProvider implements Provider<Source> {
	@Resource
	protected WebServiceContext wsContext;

	@Override
	public Source invoke(Source data) {
		return data;
	}
	
	public static void main(String args[]) {
		System.out.println("Start Test server");
		Endpoint e = Endpoint.create(
                       new SourceProvider());
		// Binds an HTTP listener on the loopback address, port 8084, under the path /hello/world.
		e.publish("http://127.0.0.1:8084/hello/world");

	}
}
