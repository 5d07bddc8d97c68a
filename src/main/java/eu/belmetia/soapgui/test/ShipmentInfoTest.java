/*
 * Builds a SOAP 1.1 request element by element with SAAJ and sends it through a JAX-WS Dispatch in
 * message mode, so the test supplies the whole envelope rather than only a payload. The Service is
 * created in code from a service name plus one added port, so no WSDL is read when it is created.
 * The body holds a shipmentInfo element in the ns0 namespace with three children in order: a
 * nested shipmentInfoRequest, zweiteParameter and address. Most leaves carry empty text, a few
 * carry a date and salary carries 1.
 */
package eu.belmetia.soapgui.test;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;
import javax.xml.ws.soap.SOAPBinding;

import junit.framework.TestCase;

/**
 * Sends one hand-built SOAP 1.1 request for the shipmentInfo operation to a service expected on
 * localhost:8080; it checks no values, so it fails only if building or sending the call throws.
 */
public class ShipmentInfoTest extends TestCase {
	/**
	 * Only SOAPException is caught; a WebServiceException from invoke, for example when nothing
	 * listens on the port, is unchecked and leaves the method, which JUnit reports as an error
	 * rather than a failure.
	 */
	public void testShipmentInfo(){
		String endpointUrl = "http://localhost:8080/services?wsdl";
		QName serviceName = new QName(
				"http://endpoint.test.soapgui.example/",
				"MyWebServicesService");
		QName portName = new QName(
				"http://endpoint.test.soapgui.example/",
				"BelmetiaTestWebServicesPort");

		Service service = Service.create(serviceName);
		// The port uses the SOAP 1.1 HTTP binding to match the 1.1 MessageFactory below, and the
		// dispatch sends to endpointUrl exactly as written.
		service.addPort(portName, SOAPBinding.SOAP11HTTP_BINDING, endpointUrl);

		// Service.Mode.MESSAGE makes the dispatch take and return whole SOAPMessage envelopes, so
		// the request built below must carry its own Envelope and Body.
		Dispatch<SOAPMessage> dispatch = service.createDispatch(portName,
				SOAPMessage.class, Service.Mode.MESSAGE);

		try {
			// The factory protocol must agree with the port binding, because SOAP 1.1 and 1.2
			// envelopes use different namespaces.
			MessageFactory messagefactory = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);
			SOAPMessage request =  messagefactory.createMessage();
			
			// Create object for Soap Parts
			SOAPPart part = request.getSOAPPart();
			SOAPEnvelope env = part.getEnvelope();
			SOAPBody body = env.getBody();
			
			// addChildElement with a prefix resolves that prefix from the declarations in scope,
			// so ns0 has to be declared on the Body before shipmentInfo is added.
			body.addNamespaceDeclaration("ns0", "http://endpoint.test.soapgui.example/");
			body.addNamespaceDeclaration("ns1", "http://www.w3.org/2001/XMLSchema");
			
			SOAPElement shipmentInfo = body.addChildElement("shipmentInfo","ns0");
			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>shipmentInfoRequest

			SOAPElement shipmentInfoRequest = shipmentInfo.addChildElement("shipmentInfoRequest");
			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>shipmentInfoRequest>>addressEmbedded
			SOAPElement addressEmbedded = shipmentInfoRequest.addChildElement("addressEmbedded");
			
			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>shipmentInfoRequest>>addressEmbedded>>city
			SOAPElement city = addressEmbedded.addChildElement("city");
			// Children added without a prefix get no namespace, so in the sent XML only the
			// shipmentInfo wrapper is qualified. Each leaf is still added even when its value is
			// empty, so the request always carries the full element structure.
			city.addTextNode("");

			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>shipmentInfoRequest>>addressEmbedded>>country
			SOAPElement country = addressEmbedded.addChildElement("country");
			country.addTextNode("");
			
			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>shipmentInfoRequest>>addressEmbedded>>houseNumber
			SOAPElement houseNumber = addressEmbedded.addChildElement("houseNumber");
			houseNumber.addTextNode("");
			
			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>shipmentInfoRequest>>addressEmbedded>>street
			SOAPElement street = addressEmbedded.addChildElement("street");
			street.addTextNode("");
			
			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>shipmentInfoRequest>>addressEmbedded>>zipCode
			SOAPElement zipCode = addressEmbedded.addChildElement("zipCode");
			zipCode.addTextNode("");
			
			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>shipmentInfoRequest>>custNo
			SOAPElement custNo = shipmentInfoRequest.addChildElement("custNo");
			custNo.addTextNode("");
			
			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>shipmentInfoRequest>>custOrderId
			SOAPElement custOrderId = shipmentInfoRequest.addChildElement("custOrderId");
			custOrderId.addTextNode("");
			
			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>shipmentInfoRequest>>entryDateFrom
			SOAPElement entryDateFrom = shipmentInfoRequest.addChildElement("entryDateFrom");
			// The same date string is used for entryDateFrom and entryDateTo, so the requested
			// range starts and ends on one day; birthDay and startingEntryDate reuse that value
			// too.
			entryDateFrom.addTextNode("2002-09-24Z");
			
			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>shipmentInfoRequest>>entryDateTo
			SOAPElement entryDateTo = shipmentInfoRequest.addChildElement("entryDateTo");
			entryDateTo.addTextNode("2002-09-24Z");
			
			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>shipmentInfoRequest>>person
			SOAPElement person = shipmentInfoRequest.addChildElement("person");
			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>shipmentInfoRequest>>person>>birthDay
			SOAPElement birthDay = person.addChildElement("birthDay");
			birthDay.addTextNode("2002-09-24Z");

			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>shipmentInfoRequest>>person>>name
			SOAPElement name = person.addChildElement("name");
			name.addTextNode("");

			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>shipmentInfoRequest>>person>>salary
			SOAPElement salary = person.addChildElement("salary");
			salary.addTextNode("1");
			
			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>shipmentInfoRequest>>startingCustOrderId
			SOAPElement startingCustOrderId = shipmentInfoRequest.addChildElement("startingCustOrderId");
			startingCustOrderId.addTextNode("");
			
			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>shipmentInfoRequest>>startingEntryDate
			SOAPElement startingEntryDate = shipmentInfoRequest.addChildElement("startingEntryDate");
			startingEntryDate.addTextNode("2002-09-24Z");
			
			
			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>shipmentInfoRequest>>startingOrderDetailId
			SOAPElement startingOrderDetailId = shipmentInfoRequest.addChildElement("startingOrderDetailId");
			startingOrderDetailId.addTextNode("");

			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>zweiteParameter
			SOAPElement zweiteParameter = shipmentInfo.addChildElement("zweiteParameter");
			// zweiteParameter and address sit directly under shipmentInfo, beside
			// shipmentInfoRequest, and address repeats the five fields of addressEmbedded under
			// new variable names.
			zweiteParameter.addTextNode("");

			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>address
			SOAPElement address = shipmentInfo.addChildElement("address");
			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>address>>city
			SOAPElement city1 = address.addChildElement("city");
			city1.addTextNode("");

			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>address>>country
			SOAPElement country1 = address.addChildElement("country");
			country1.addTextNode("");

			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>address>>houseNumber
			SOAPElement houseNumber1 = address.addChildElement("houseNumber");
			houseNumber1.addTextNode("");

			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>address>>street
			SOAPElement street1 = address.addChildElement("street");
			street1.addTextNode("");
			
			//SOAP-ENV:Envelope>>SOAP-ENV:Body>>XXX:shipmentInfo>>address>>zipCode
			SOAPElement zipCode1 = address.addChildElement("zipCode");
			zipCode1.addTextNode("");

			// saveChanges commits the edited tree and updates the message's MIME headers, so it
			// must come after the last element is added and before the message is sent.
			request.saveChanges();
			
			// invoke is synchronous and blocks until the reply has been read.
			SOAPMessage response = dispatch.invoke(request);
			
			
			// The reply body is fetched but its content is never checked; if the body cannot be
			// read, the SOAPException goes to the catch below and fails the test.
			response.getSOAPBody();
		} catch (SOAPException e) {
			// A SOAPException is printed and fails the test.
			e.printStackTrace();
			fail(e.toString());
		}
		
		
	}
	

}
