/*
 * Loads a service description into a context, parses a stored SOAP request from the classpath and
 * opens a RequestDialog on it. It then runs the SWT event loop until the first shell closes.
 * Failures from init or loading propagate out of main.
 */
package eu.belmetia.soapgui.test;

import eu.belmetia.soapgui.soap.SoapGuiContext;
import eu.belmetia.soapgui.soapgui_pr.RequestDialog;
import eu.belmetia.soapgui.tools.SOAPHelper;
import eu.belmetia.soapgui.wsdl.Request;
import eu.belmetia.soapgui.xsd.XmlParser;

import javax.xml.soap.SOAPMessage;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestDialogTest {
	private static Logger logger = LoggerFactory.getLogger(XmlParser.class);
	private Display display = new Display();

	public static void main(String[] args) throws Exception {

		RequestDialogTest test = new RequestDialogTest();
		test.createRequest();

		logger.debug("file :");
	}

	RequestDialogTest() {
		
	}
	
	public void createRequest() throws Exception {

		String wsdlURL = "http://localhost:9090/services?wsdl";

		SoapGuiContext context = new SoapGuiContext(wsdlURL);
		context.setWsdlURL(wsdlURL);
		context.setMapperFileName("ModelMapper.xml");
		context.init();

		String filePath = RequestDialogTest.class.getResource(
				"resource/request.xml").getPath();
		SOAPMessage soapMessage = SOAPHelper.getMessageFromFile(filePath);

		// Passed as null, so the dialog receives only the context and the parsed message.
		Request request = null;
		RequestDialog requestDialog = new RequestDialog(display, context, request,soapMessage);
		requestDialog.show();

		// The shells are re-read on every pass. The loop ends when none remain or the first one is
		// disposed, even if another shell is still open.
		while (display.getShells().length > 0 && !display.getShells()[0].isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

}
