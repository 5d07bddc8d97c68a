/*
 * Builds a SOAP 1.1 request by hand, sends it through a JAX-WS Dispatch in message mode and prints
 * the reply body. No service description is read: the service and port are declared from QNames
 * and the endpoint address alone, and the envelope built here is sent as it is.
 */
package eu.belmetia.soapgui.test;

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

public class DynClient extends TestCase {

	public void testDispatcher() throws Exception {
		String endpointURL = "http://localhost:8081/services?wsdl";
		QName serviceName = new QName("http://endpoint.test.soapgui.belmetia.de/",
				"MyWebServicesService");
		QName portName = new QName("http://endpoint.test.soapgui.belmetia.de/",
				"BelmetiaTestWebServicesPort");

		// Created without a WSDL location, so the port has to be added by hand before a dispatch
		// can be made for it.
		Service service = Service.create(serviceName);

		service.addPort(portName, SOAPBinding.SOAP11HTTP_BINDING,
				endpointURL);

		// MESSAGE mode passes the full SOAPMessage, envelope included, rather than only the body
		// payload.
		Dispatch<SOAPMessage> dispatch = service.createDispatch(portName,
				SOAPMessage.class, Service.Mode.MESSAGE);

		MessageFactory messagefactory = MessageFactory
				.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);
		SOAPMessage request = messagefactory.createMessage();

		SOAPPart part = request.getSOAPPart();
		SOAPEnvelope env = part.getEnvelope();
		SOAPBody body = env.getBody();

		// Only shipmentInfo uses the ns1 prefix. The elements below it are added by local name
		// only, so they take just an in-scope default namespace, and none is declared here.
		body.addNamespaceDeclaration("ns1",
				"http://endpoint.test.soapgui.belmetia.de/");

		SOAPElement shipmentInfo = body.addChildElement("shipmentInfo","ns1");

		SOAPElement shipmentInfoRequest = shipmentInfo.addChildElement("shipmentInfoRequest");
		SOAPElement addressEmbedded = shipmentInfoRequest.addChildElement("addressEmbedded");
		SOAPElement city = addressEmbedded.addChildElement("city");
		// An empty text node still produces the element, so blank fields are sent as empty
		// elements instead of being left out.
		city.addTextNode("");
		SOAPElement country = addressEmbedded.addChildElement("country");
		country.addTextNode("wewe");
		SOAPElement houseNumber = addressEmbedded.addChildElement("houseNumber");
		houseNumber.addTextNode("");
		SOAPElement street = addressEmbedded.addChildElement("street");
		street.addTextNode("wewe");
		SOAPElement zipCode = addressEmbedded.addChildElement("zipCode");
		zipCode.addTextNode("");

		SOAPElement custNo = shipmentInfoRequest.addChildElement("custNo");
		custNo.addTextNode("");
		SOAPElement custOrderId = shipmentInfoRequest.addChildElement("custOrderId");
		custOrderId.addTextNode("");
		SOAPElement entryDateFrom = shipmentInfoRequest.addChildElement("entryDateFrom");
		// Dates use the xsd:date form with a UTC zone suffix.
		entryDateFrom.addTextNode("2002-09-24Z");
		SOAPElement entryDateTo = shipmentInfoRequest.addChildElement("entryDateTo");
		entryDateTo.addTextNode("2002-09-24Z");
		SOAPElement person = shipmentInfoRequest.addChildElement("person");

		SOAPElement birthDay = person.addChildElement("birthDay");
		birthDay.addTextNode("2002-09-24Z");
		SOAPElement name = person.addChildElement("name");
		name.addTextNode("1212");
		SOAPElement salary = person.addChildElement("salary");
		salary.addTextNode("12");

		SOAPElement startingCustOrderId = shipmentInfoRequest.addChildElement("startingCustOrderId");
		startingCustOrderId.addTextNode("");
		SOAPElement startingEntryDate = shipmentInfoRequest.addChildElement("startingEntryDate");
		startingEntryDate.addTextNode("2002-09-24Z");
		SOAPElement startingOrderDetailId = shipmentInfoRequest.addChildElement("startingOrderDetailId");
		startingOrderDetailId.addTextNode("");

		// zweiteParameter and address sit directly under shipmentInfo, as siblings of
		// shipmentInfoRequest.
		SOAPElement zweiteParameter = shipmentInfo.addChildElement("zweiteParameter");
		zweiteParameter.addTextNode("");

		SOAPElement address = shipmentInfo.addChildElement("address");
		
		SOAPElement city1 = address.addChildElement("city1");
		city1.addTextNode("");
		SOAPElement country1 = address.addChildElement("country1");
		country1.addTextNode("");
		SOAPElement houseNumber1 = address.addChildElement("houseNumber1");
		houseNumber1.addTextNode("");
		SOAPElement street1 = address.addChildElement("street1");
		street1.addTextNode("");
		SOAPElement zipCode1 = address.addChildElement("zipCode1");
		zipCode1.addTextNode("");

		// Brings the message's MIME headers and content in line with the edited parts before
		// sending.
		request.saveChanges();

		// query dispatcher
		SOAPMessage response = dispatch.invoke(request);

		// The reply is read only after invoke returns; a SOAP fault arrives as an exception from
		// invoke, not as a body here.
		SOAPBody replyBody = response.getSOAPBody();
		// Prints the SOAPBody object's toString, whose text depends on the SAAJ implementation.
		System.out.println("response :"+replyBody);
	}
}
