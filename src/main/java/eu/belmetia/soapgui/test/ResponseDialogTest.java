/*
 * Loads a service description into a context and finds the shipmentInfo operation on the first
 * binding of the first service. It shows a stored SOAP response for that operation in a
 * ResponseDialog, then runs the SWT event loop until the first shell closes. Any exception from
 * init, the lookups or the loading propagates out of main.
 */
package eu.belmetia.soapgui.test;

import eu.belmetia.soapgui.soap.SoapGuiContext;
import eu.belmetia.soapgui.soapgui_pr.ResponseDialog;
import eu.belmetia.soapgui.tools.SOAPHelper;
import eu.belmetia.soapgui.wsdl.Operation;
import eu.belmetia.soapgui.xsd.XmlParser;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseDialogTest {
	private static Logger logger = LoggerFactory.getLogger(XmlParser.class);
	private Display display = new Display();

	public static void main(String[] args) throws Exception {

		ResponseDialogTest test = new ResponseDialogTest();
		test.createRequest();

		logger.debug("file :");

	}

	ResponseDialogTest() {
		
	}
	
	public void createRequest() throws Exception {

		String wsdlURL = "http://localhost:9090/services?wsdl";
		
		SoapGuiContext context = new SoapGuiContext(wsdlURL);
		context.setWsdlURL(wsdlURL);
		context.setMapperFileName("ModelMapper.xml");
		context.init();

		// Operation name 
		QName operationQname = new QName(
				"http://jaxws.samples.webservices.belmetia.de/", "shipmentInfo");
		
		// Index 0 at both levels assumes at least one service and one binding; an empty array
		// throws here.
		Operation operation = context.getBindings(context.getServices()[0])[0].getOperation(operationQname);

		String filePath = RequestDialogTest.class.getResource(
				"resource/response.xml").getPath();
		SOAPMessage soapMessage = SOAPHelper.getMessageFromFile(filePath);

		// The expected element name is the operation name plus "Response", which gives
		// "shipmentInfoResponse" here.
		ResponseDialog response = new ResponseDialog(display, context,
				operation, soapMessage, operation.getName()+"Response", 10);
		response.show();

		// Ends once no shell remains or the first one is disposed, and sleeps while no event is
		// pending.
		while (display.getShells().length > 0 && !display.getShells()[0].isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
}
