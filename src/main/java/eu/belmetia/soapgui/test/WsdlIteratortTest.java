/*
 * Loads a WSDL through SoapGuiContext and writes what it finds to the log. For each schema it logs
 * the names of types and elements; for each service, binding and operation it logs the input and
 * output parameter trees and the input's optional parameters. A recursive helper walks the
 * parameter trees depth first, and the indent width it passes grows with each level. A second
 * method reads the same location through the JAX-WS WSDLModel and lists each bound operation's
 * extensions and input parts. Nothing is asserted, so a run fails only when an exception is
 * thrown.
 */
package eu.belmetia.soapgui.test;

import com.sun.xml.ws.api.model.ParameterBinding;
import com.sun.xml.ws.api.model.wsdl.WSDLBoundOperation;
import com.sun.xml.ws.api.model.wsdl.WSDLBoundPortType;
import com.sun.xml.ws.api.model.wsdl.WSDLExtension;
import com.sun.xml.ws.api.model.wsdl.WSDLModel;
import com.sun.xml.ws.api.model.wsdl.WSDLPart;
import com.sun.xml.ws.api.model.wsdl.WSDLPartDescriptor;
import com.sun.xml.ws.model.wsdl.WSDLPartImpl;

import eu.belmetia.soapgui.soap.SoapGuiContext;
import eu.belmetia.soapgui.tools.SOAPHelper;
import eu.belmetia.soapgui.wsdl.Binding;
import eu.belmetia.soapgui.wsdl.InputParameter;
import eu.belmetia.soapgui.wsdl.Operation;
import eu.belmetia.soapgui.wsdl.OutputParameter;
import eu.belmetia.soapgui.wsdl.ParameterPart;
import eu.belmetia.soapgui.wsdl.Service;
import eu.belmetia.soapgui.wsdl.WSDLIterator;
import eu.belmetia.soapgui.wsdl.WsdlObject;

import java.util.Iterator;

import javax.xml.namespace.QName;

import junit.framework.TestCase;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaObjectTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WsdlIteratortTest extends TestCase {
	private static Logger logger = LoggerFactory
			.getLogger(WsdlIteratortTest.class);

	public void testWsdlIterator()throws Exception {
		// Only the last of these three assignments is used; the first two are overwritten before
		// anything reads them.
		String wsdlLocation = "http://localhost:9090/services?wsdl";
		wsdlLocation = "file:/home/tester/SOAP-Samples/xtc/Xaction80Stateless.wsdl";
		wsdlLocation = "http://awis.amazonaws.com/doc/2005-07-11/AWSAlexa.wsdl";
		
		WSDLIterator iterator = new WSDLIterator();
		iterator.setWsdlURL(wsdlLocation);
		
		// The context is built from the same location and initialised before its schema collector
		// and services are read.
		SoapGuiContext context = new SoapGuiContext(wsdlLocation);
		context.init();
		
		
		XmlSchema[] allSchemas  = context.getSchemaCollector().getXmlSchemas();
		context.getSchemaCollector().getElementForm("");
		
		for (XmlSchema schema: allSchemas){
			logger.debug("################### Schema :"+schema.getId());
			
			XmlSchemaObjectTable schemaTab = schema.getSchemaTypes();
			
			// Only the names in each table are logged, not the schema objects themselves.
			for (Iterator <Object> iter = getNames(schemaTab); iter.hasNext();){
				Object obj = iter.next();
				logger.debug("schemaType :"+obj);
			}


			XmlSchemaObjectTable elementTab = schema.getElements();
			
			for (Iterator <Object> iter = getNames(elementTab); iter.hasNext();){
				Object obj = iter.next();
				logger.debug("element :"+obj);
			}
		}
		
		// The walk goes service, then binding, then operation. Input and output children start at
		// depth 1, so their indent width is 2.
		for (Service service: context.getServices()){
			logger.debug("Service :"+service.getName());
			
			for (Binding binding: service.getBindings()){
				logger.debug("Binding :"+binding.getName());

				for (Operation operation: binding.getOperations()){
					logger.debug("Operation :"+operation.getName());
					InputParameter inputParameter = operation.getInputParameter();
					logger.debug("\tinputParameter :"+inputParameter.getName());
					for (WsdlObject wsdlObject: inputParameter.getChildren()){
						logWsdlObject(wsdlObject,1);
					}
					// Optional parameters are logged at info rather than debug, so they still
					// appear when the logger is set to info.
					logger.info("++++++++++++ Optional parameter for :"+inputParameter.getName());
					for (WsdlObject wsdlObject: inputParameter.getOptionalParameter()){
						// The cast requires every optional entry to be a ParameterPart; any other
						// type throws ClassCastException and ends the test.
						ParameterPart part = (ParameterPart)wsdlObject;
						logger.info("Optional parameter :"+part.getPathName());
					}
					
					OutputParameter outputParameter = operation.getOutputParameter();
					logger.debug("\toutputParameter :"+outputParameter.getName());
					for (WsdlObject wsdlObject: outputParameter.getChildren()){
						logWsdlObject(wsdlObject,1);
					}
				}
			}
		}

	}

	/**
	 * Gives the loops above a typed Iterator over the table's names.
	 */
	private Iterator<Object> getNames(XmlSchemaObjectTable schemaTab) {
		return schemaTab.getNames();
	}
	
	/**
	 * JUnit 3 runs only public methods whose names start with "test", so the runner does not pick
	 * this method up.
	 */
	public void NotestModel()throws Exception {
		String wsdlLocation = "http://localhost:9090/services?wsdl";

		SoapGuiContext context = new SoapGuiContext(wsdlLocation);
		context.init();
		WSDLModel model = context.getModel();
		
		// Each binding key is looked up again with getBinding to reach that binding's bound
		// operations.
		for (QName qname: model.getBindings().keySet()){
			logger.debug("QName :"+qname);
			WSDLBoundPortType portType = model.getBinding(qname);
			for (WSDLBoundOperation operation: portType.getBindingOperations()){
				logger.debug("operation :"+operation.getName());
				
				for (WSDLExtension extension:  operation.getExtensions()){
					logger.debug("extension : "+extension.getName());
				}
				
				// In-parts are keyed by part name; each value is fetched by its key, and only
				// WSDLPart values are described further.
				for (String part: operation.getInParts().keySet()){
					logger.debug("part :"+part);
					Object object = operation.getInParts().get(part);
					if (object  instanceof WSDLPart){
						WSDLPartImpl wsdlPart = (WSDLPartImpl)object;
						logger.debug("wsdlPart :"+wsdlPart.getName());
						ParameterBinding parameterBinding =  wsdlPart.getBinding();
						logger.debug("parameterBinding :"+parameterBinding);
						wsdlPart.getDescriptor();
						WSDLPartDescriptor partDescriptor = wsdlPart.getDescriptor();
						
						logger.debug("partDescriptor.name() :"+partDescriptor.name());
						logger.debug("partDescriptor :"+partDescriptor.type());
					}
				}
			}
		}
	}

	/**
	 * Logs the node, then recurses into each child with tab + 1. The indent width is tab * 2, so a
	 * top-level child passes 2, its children 4 and their children 6.
	 */
	private void logWsdlObject(WsdlObject wsdlObject,int tab){
		logger.debug(SOAPHelper.getString(' ', tab*2) 
				+ wsdlObject.getName()
				+ " ::"+wsdlObject);
		// A null child list marks a leaf and ends the recursion here; without this check the loop
		// would throw NullPointerException. An empty list ends the recursion through the loop
		// instead.
		if (wsdlObject.getChildren() == null){
			return;
		}
		
		for (WsdlObject child:wsdlObject.getChildren()){
			logWsdlObject(child, tab+1);
		}
	}
	
	
	
}
