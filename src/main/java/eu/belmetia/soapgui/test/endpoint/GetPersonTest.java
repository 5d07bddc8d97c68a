/*
 * Sends a hand-built SOAP 1.1 GetPerson request for person id 1 to a PersonService expected on
 * local port 8192, then prints the reply body's node name; the test fails only if building,
 * sending or reading the message throws.
 */
package eu.belmetia.soapgui.test.endpoint;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;
import javax.xml.ws.soap.SOAPBinding;

import junit.framework.TestCase;

public class GetPersonTest extends TestCase {

	public void testGetPerson() throws Exception {
		String endpointURL = "http://localhost:8192/PersonService/";
		QName serviceName = new QName("http://servicemix.apache.org/samples/wsdl-first",
				"PersonService");
		QName portName = new QName("http://servicemix.apache.org/samples/wsdl-first", "soap");
		// The port is registered by hand, so no WSDL is fetched and the binding and address given
		// here decide how the dispatch sends.
		Service service = Service.create(serviceName);
		service.addPort(portName, SOAPBinding.SOAP11HTTP_BINDING, endpointURL);
		// MESSAGE mode hands over the whole envelope, which is why the request below is built from
		// the envelope down.
		Dispatch<SOAPMessage> dispatch = service.createDispatch(portName, SOAPMessage.class,
				Service.Mode.MESSAGE);

		MessageFactory messagefactory = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);
		SOAPMessage request = messagefactory.createMessage();
		SOAPPart part = request.getSOAPPart();
		SOAPEnvelope env = part.getEnvelope();
		SOAPBody body = env.getBody();
		// Declaring ns1 on the body lets both child elements below use that prefix.
		body.addNamespaceDeclaration("ns1", "http://servicemix.apache.org/samples/wsdl-first");
		SOAPElement GetPerson = body.addChildElement("GetPerson", "ns1");
		SOAPElement personId = GetPerson.addChildElement("personId", "ns1");
		personId.addTextNode("1");

		// Updates the message headers after the edits, before it is sent.
		request.saveChanges();

		SOAPMessage response = dispatch.invoke(request);
		SOAPBody replyBody = response.getSOAPBody();
		System.out.println("reply :" + replyBody.getNodeName());
	}
}
