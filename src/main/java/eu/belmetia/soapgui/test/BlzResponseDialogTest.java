/*
 * Loads a service description into a context and finds the getBank operation on the first binding
 * of the first service. It then parses a stored SOAP response, shows it in a ResponseDialog and
 * runs the SWT event loop until no shell is left or the first one is disposed.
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
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Demo API der BLZService-Schnittstelle
 */
public class BlzResponseDialogTest {
	private static Logger logger = LoggerFactory.getLogger(XmlParser.class);
	/**
	 * Created with each instance, so the object must be built on the thread that will run the
	 * event loop below.
	 */
	private Display display = new Display();

	public static void main(String[] args) {

		BlzResponseDialogTest test = new BlzResponseDialogTest();
		test.createRequest();

		logger.debug("file :");
	}

	BlzResponseDialogTest() {
		
	}
	
	public void createRequest() {

		String wsdlURL = "http://www.blz-demo.example/axis2/services/BLZService?wsdl";

		SoapGuiContext context = new SoapGuiContext(wsdlURL);
		context.setWsdlURL(wsdlURL);
		context.setMapperFileName("ModelMapper.xml");
		try {
			// A failing init is printed and ends the demo; the lookups below need a read context.
			context.init();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Operation name
		QName operationQname = new QName("http://blz-demo.example/blz/",
				"getBank");

		// Index 0 is taken at both levels, so an empty service or binding array throws here.
		Operation operation = context.getBindings(context.getServices()[0])[0].getOperation(operationQname);

		// Resolved against RequestDialogTest's package, which is this class's package too; if the
		// resource is missing, getResource returns null and getPath throws.
		String filePath = RequestDialogTest.class.getResource(
				"resource/blzResponse.xml").getPath();
		SOAPMessage soapMessage = SOAPHelper.getMessageFromFile(filePath);

		// The response element name is built from the operation name, which gives
		// "getBankResponse" here.
		ResponseDialog response = new ResponseDialog(display, context,
				operation, soapMessage, operation.getName() + "Response", 10);
		response.show();

		// The shells are re-read on every pass, and the loop sleeps whenever no event is pending
		// instead of spinning.
		while (true) {
			Shell[] shells = display.getShells();
			if (shells.length > 0 && !shells[0].isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} else {
				break;
			}
		}
	}

}
