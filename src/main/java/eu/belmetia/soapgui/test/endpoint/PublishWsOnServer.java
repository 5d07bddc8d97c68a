/*
 * Publishes MyWebServices on local port 9090 under /services and keeps serving until the user
 * closes a modal dialog, after which the endpoint is stopped.
 */
package eu.belmetia.soapgui.test.endpoint;

import javax.swing.JOptionPane;
import javax.xml.ws.Endpoint;

public class PublishWsOnServer {
	public static void main(String[] args) {
		System.out.println("Start Test server");
		MyWebServices ns = new MyWebServices();
		int port = 9090;
		Endpoint endpoint = Endpoint.publish("http://127.0.0.1:" + port + "/services",
				ns);
		JOptionPane.showMessageDialog(null, "Test Server at port " + port + " beenden");
		endpoint.stop();
	}
}
