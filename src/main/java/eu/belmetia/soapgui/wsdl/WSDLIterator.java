/*
 * Parses a WSDL document from a URL with the JAX-WS runtime parser and then serves its contents as
 * arrays for a tree view: services, their ports, the operations bound on those ports, each
 * operation's input and output, and their messages. setWsdlURL must be called before parse, and
 * parse (or setModel) before any method that reads the model, since the model starts out null. A
 * parse failure is logged and swallowed, so the model keeps its earlier value. getChilds returns
 * the next tree level for any node by checking its runtime type.
 */
package eu.belmetia.soapgui.wsdl;

import com.sun.xml.ws.api.model.wsdl.WSDLBoundOperation;
import com.sun.xml.ws.api.model.wsdl.WSDLBoundPortType;
import com.sun.xml.ws.api.model.wsdl.WSDLInput;
import com.sun.xml.ws.api.model.wsdl.WSDLOperation;
import com.sun.xml.ws.api.model.wsdl.WSDLOutput;
import com.sun.xml.ws.api.model.wsdl.WSDLPort;
import com.sun.xml.ws.api.model.wsdl.WSDLService;
import com.sun.xml.ws.api.wsdl.parser.WSDLParserExtension;
import com.sun.xml.ws.model.wsdl.WSDLMessageImpl;
import com.sun.xml.ws.model.wsdl.WSDLModelImpl;
import com.sun.xml.ws.model.wsdl.WSDLPartImpl;
import com.sun.xml.ws.model.wsdl.WSDLPortImpl;
import com.sun.xml.ws.model.wsdl.WSDLServiceImpl;
import com.sun.xml.ws.wsdl.parser.RuntimeWSDLParser;

import eu.belmetia.soapgui.soap.SoapGuiContext;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jws.soap.SOAPBinding;
import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.helpers.DefaultHandler;

public class WSDLIterator {

	private static Logger logger = LoggerFactory.getLogger(WSDLIterator.class);
	/**
	 * Parsed WSDL model; getServices, getChilds and getStyle read it, so it must be set before
	 * they run.
	 */
	private WSDLModelImpl model;
	private String wsdlURL;
	/**
	 * Rebuilt on every getServices call and returned directly, so callers share this array until
	 * the next call.
	 */
	private WSDLServiceImpl[] services;

	public WSDLIterator() {
	}

	/**
	 * Builds a URL from wsdlURL, so a null or malformed value ends in the catch. The parser gets
	 * an empty SAXSource, a plain DefaultHandler as entity resolver, the client-side flag and one
	 * SoapGuiWSDLParserExtention made from the context. Exceptions are logged and printed, not
	 * rethrown, so the caller cannot tell a failure from a success except by checking getModel.
	 */
	public void parse(SoapGuiContext context) {
		try {
			logger.debug("start...");
			URL wsdlLoc = new URL(wsdlURL);
			Source wsdl = new SAXSource();
			EntityResolver resolver = new DefaultHandler();
			boolean isClientSide = true;
			WSDLParserExtension extension = new SoapGuiWSDLParserExtention(
					context);
			model = RuntimeWSDLParser.parse(wsdlLoc, wsdl, resolver,
					isClientSide, null, new WSDLParserExtension[] { extension });
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Copies the service map's values into a new array in the order of its key set; the counter i
	 * keeps each slot matched to that order. A model with no services gives a zero-length array.
	 */
	public WSDLServiceImpl[] getServices() {
		Map<QName, WSDLServiceImpl> serviceMap = model.getServices();
		Set<QName> serviceNames = serviceMap.keySet();
		services = new WSDLServiceImpl[serviceNames.size()];
		int i = 0;
		for (Iterator<QName> its = serviceNames.iterator(); its.hasNext();) {

			QName qName = its.next();
			services[i] = serviceMap.get(qName);
			i++;
		}
		return services;
	}

	/**
	 * Copies the ports in the order the service yields them; a service without ports gives a
	 * zero-length array.
	 */
	public WSDLPortImpl[] getPorts(WSDLServiceImpl service) {
		ArrayList<WSDLPortImpl> ports = new ArrayList<WSDLPortImpl>();
		for (WSDLPortImpl wsdLPortImpl : service.getPorts()) {
			ports.add(wsdLPortImpl);
		}
		return ports.toArray(new WSDLPortImpl[ports.size()]);
	}

	/**
	 * Builds the same port array as getPorts; a caller reaches each binding through the port's
	 * getBinding.
	 */
	public WSDLPortImpl[] getBindings(WSDLServiceImpl service) {
		ArrayList<WSDLPortImpl> ports = new ArrayList<WSDLPortImpl>();
		for (WSDLPortImpl wsdLPortImpl : service.getPorts()) {
			ports.add(wsdLPortImpl);
		}
		return ports.toArray(new WSDLPortImpl[ports.size()]);
	}

	/**
	 * Returns the bound operations of the port's binding rather than the abstract operations, so
	 * binding details such as style stay reachable.
	 */
	public WSDLBoundOperation[] getOperations(WSDLPort port) {
		WSDLBoundPortType boundPortType = port.getBinding();
		ArrayList<WSDLBoundOperation> operations = new ArrayList<WSDLBoundOperation>();
		for (WSDLBoundOperation boundOperation : boundPortType
				.getBindingOperations()) {
			operations.add(boundOperation);
		}
		return operations.toArray(new WSDLBoundOperation[operations.size()]);
	}

	/**
	 * Flattens the abstract operations of all ports into one array, in port order and then binding
	 * order; no duplicates are removed, so an operation bound on two ports appears twice.
	 */
	public WSDLOperation[] getOperations(WSDLPortImpl[] ports) {
		ArrayList<WSDLOperation> operations = new ArrayList<WSDLOperation>();
		for (WSDLPortImpl port : ports) {
			WSDLBoundPortType boundPortType = port.getBinding();
			for (WSDLBoundOperation boundOperation : boundPortType
					.getBindingOperations()) {
				WSDLOperation operation = boundOperation.getOperation();
				operations.add(operation);
			}
		}
		return operations.toArray(new WSDLOperation[operations.size()]);
	}

	public WSDLInput getInput(WSDLOperation operation) {
		return operation.getInput();
	}

	public WSDLOutput getOutput(WSDLOperation operation) {
		return operation.getOutput();
	}

	public Object[] toArray(Iterable<Object> objects) {
		return null;
	}

	/**
	 * Returns the children of one tree node by its runtime type: a service gives its ports, a port
	 * its abstract operations, an operation a two-slot array with input at index 0 and output at
	 * index 1, and an input or output its message. A type matching none of the checks ends at the
	 * debug log and returns null.
	 */
	public Object[] getChilds(Object parent) {
		if (parent instanceof WSDLService) {
			// ports are childs
			WSDLServiceImpl service = (WSDLServiceImpl) parent;
			ArrayList<WSDLPortImpl> ports = new ArrayList<WSDLPortImpl>();
			for (WSDLPortImpl wsdLPortImpl : service.getPorts()) {
				ports.add(wsdLPortImpl);
			}
			return ports.toArray();
		}
		if (parent instanceof WSDLPortImpl) {
			// operations are childs
			WSDLPortImpl port = (WSDLPortImpl) parent;
			WSDLBoundPortType boundPortType = port.getBinding();
			ArrayList<WSDLOperation> operations = new ArrayList<WSDLOperation>();
			for (WSDLBoundOperation boundOperation : boundPortType
					.getBindingOperations()) {
				WSDLOperation operation = boundOperation
						.getOperation();
				operations.add(operation);
			}
			return operations.toArray();
		}
		if (parent instanceof WSDLOperation) {
			WSDLOperation operation = (WSDLOperation) parent;
			WSDLInput input = operation.getInput();
			WSDLOutput output = operation.getOutput();
			Object[] objects = new Object[2];
			objects[0] = input;
			objects[1] = output;
			return objects;
		}
		if (parent instanceof WSDLInput) {
			WSDLInput input = (WSDLInput) parent;
			Object[] objects = new Object[1];
			objects[0] = input.getMessage();
			return objects;
		}
		if (parent instanceof WSDLOutput) {
			WSDLOutput output = (WSDLOutput) parent;
			Object[] objects = new Object[1];
			objects[0] = output.getMessage();
			return objects;
		}
		if (parent instanceof WSDLMessageImpl) {
			ArrayList<WSDLPartImpl> parts = new ArrayList<WSDLPartImpl>();
			return parts.toArray();
		}
		if (parent instanceof WSDLPartImpl) {
			WSDLPartImpl part = (WSDLPartImpl) parent;
			if ("http://www.w3.org/2001/XMLSchema".equals(part.getDescriptor()
					.name().getNamespaceURI())) {
				model.getBinding(part.getDescriptor().name());
			}
			logger.debug("namespaceUri :"
					+ part.getDescriptor().name().getNamespaceURI()
					+ ", part.getDescriptor().type().getDeclaringClass() :"
					+ part.getDescriptor().type().getDeclaringClass());
			logger.debug("getLocalPart :"
					+ part.getDescriptor().name().getLocalPart()
					+ "part.getDescriptor().type() : "
					+ part.getDescriptor().type());
		}
		logger.debug("Not expected class :" + parent.toString());
		return null;
	}

	public WSDLModelImpl getModel() {
		return model;
	}

	/**
	 * Lets a model parsed elsewhere replace the result of parse; later reads use this one.
	 */
	public void setModel(WSDLModelImpl model) {
		this.model = model;
	}

	public String getWsdlURL() {
		return wsdlURL;
	}

	public void setWsdlURL(String wsdlURL) {
		this.wsdlURL = wsdlURL;
	}

	/**
	 * Needs a parsed model and a binding QName that the model contains.
	 */
	public SOAPBinding.Style getStyle(QName bindingTypeName) {
		return model.getBinding(bindingTypeName).getStyle();
	}
}
