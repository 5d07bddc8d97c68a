/*
 * Turns one operation and the values typed into an SWT panel into a SOAP request by calling a
 * WSDLVisitorI in a fixed order. prepareOperation sets up the endpoint, SOAP action, message and
 * namespaces and then calls packValues, which walks the panel's widget tree recursively. It hands
 * each SoapGuiLink to the visitor as a simple or complex element, with a namespace prefix chosen
 * from the operation. Errors anywhere in preparation are caught and kept in the throwable field,
 * which getResponse and visitOperation check before sending. The static maps turn binding URIs
 * into protocol labels and constant names.
 */
package eu.belmetia.soapgui.wsdl;

import com.sun.xml.ws.api.model.wsdl.WSDLPort;
import com.sun.xml.ws.api.model.wsdl.WSDLService;

import eu.belmetia.soapgui.soap.SoapGuiContext;
import eu.belmetia.soapgui.soap.SoapGuiLink;
import eu.belmetia.soapgui.soapgui_pr.SOAPDialog;
import eu.belmetia.soapgui.ui.SoapGuiChoice;
import eu.belmetia.soapgui.ui.SoapGuiWidgetI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jws.soap.SOAPBinding;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WSDLVisitorIterator {
	private static Logger LOG = LoggerFactory
			.getLogger(WSDLVisitorIterator.class);
	private WSDLVisitorI visitor;
	private Operation operation;
	private SoapGuiContext context;
	private String endpointURL;
	private javax.xml.ws.Service.Mode mode;
	/**
	 * A binding URI, used both as the binding id for the service visit and as the key into
	 * protocolMapper.
	 */
	private String soapProtocol;
	private Composite panel;
	/**
	 * Holds the last error caught in prepareOperation or visitOperation; it stays set for later
	 * calls on the same instance.
	 */
	private Throwable throwable;
	private SOAPDialog dialog;

	/**
	 * Maps each SOAP binding URI, with and without the ?mtom=true suffix, to the name of the
	 * matching binding constant as text, not the constant's value.
	 */
	public static final Map<String, String> bindings = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			put("http://schemas.xmlsoap.org/wsdl/soap/http",
					"SOAPBinding.SOAP11HTTP_BINDING");
			put("http://www.w3.org/2003/05/soap/bindings/HTTP/",
					"SOAPBinding.SOAP12HTTP_BINDING");
			put("http://schemas.xmlsoap.org/wsdl/soap/http?mtom=true",
					"SOAPBinding.SOAP11HTTP_MTOM_BINDING");
			put("http://www.w3.org/2003/05/soap/bindings/HTTP/?mtom=true",
					"SOAPBinding.SOAP12HTTP_MTOM_BINDING");
		}
	};

	/**
	 * Collapses the four binding URIs into two protocol labels; for example the SOAP 1.2 URI with
	 * ?mtom=true becomes "SOAP 1.2 Protocol". A URI missing here yields null.
	 */
	public static final Map<String, String> protocolMapper = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			put("http://schemas.xmlsoap.org/wsdl/soap/http", "SOAP 1.1 Protocol");
			put("http://schemas.xmlsoap.org/wsdl/soap/http?mtom=true",
					"SOAP 1.1 Protocol");
			put("http://www.w3.org/2003/05/soap/bindings/HTTP/",
					"SOAP 1.2 Protocol");
			put("http://www.w3.org/2003/05/soap/bindings/HTTP/?mtom=true",
					"SOAP 1.2 Protocol");
		}
	};
	/**
	 * Keyed by the labels from protocolMapper plus "Dynamic Protocol"; the values are constant
	 * names as text.
	 */
	private static final Map<String, String> protocols = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			put("Dynamic Protocol", "SOAPConstants.DYNAMIC_SOAP_PROTOCOL");
			put("SOAP 1.1 Protocol", "SOAPConstants.SOAP_1_1_PROTOCOL");
			put("SOAP 1.2 Protocol", "SOAPConstants.SOAP_1_2_PROTOCOL");
		}
	};

	/**
	 * get the soap protocoll
	 * 
	 * @param protocol
	 * @return SOAPProtocol string
	 */
	public static String getSOAPProtocol(String protocol) {
		// Returns null for any label other than the three keys.
		return protocols.get(protocol);
	}

	public WSDLVisitorIterator(WSDLVisitorI visitor, Operation operation,
			SoapGuiContext context, String endpointURL,
			javax.xml.ws.Service.Mode mode, String soapProtocol,
			Composite panel, SOAPDialog dialog) {
		this.visitor = visitor;
		this.operation = operation;
		this.context = context;
		this.endpointURL = endpointURL;
		this.mode = mode;
		this.soapProtocol = soapProtocol;
		this.panel = panel;
		this.dialog = dialog;
	}

	/**
	 * prepareOperation catches its own errors and stores them, so the throwable check is what
	 * stops a broken request from being sent. The result is either the visitor's executeOperation
	 * value or a Throwable, and callers must tell them apart with instanceof.
	 */
	public Object getResponse() {
		try {
			prepareOperation();
			if (throwable != null) {
				return throwable;
			}
			return this.visitor.executeOperation();
		} catch (Throwable e) {
			return e;
		}
	}

	/**
	 * Returns the completed request from prepareOperation, not the response; the response goes
	 * only to the visitor's handleResponse with the dialog. On any failure it returns null, and
	 * getThrowable gives the cause.
	 */
	public Object visitOperation() {
		try {
			LOG.debug("visitOperation :" + operation.getName());
			Object object = prepareOperation();
			if (throwable != null) {
				return null;
			}
			this.visitor.executeOperation();
			visitor.handleResponse(dialog);
			visitor.end();
			return object;
		} catch (Throwable e) {
			LOG.error("Error by execution :" + e.getMessage());
			throwable = e;
			e.printStackTrace();
			return null;
		}
	}

	public Object prepareOperation() {
		try {
			LOG.debug("visitOperation :" + operation.getName());
			this.visitor.init(operation);
			// get the first service and its last port
			WSDLService service = context.getServices()[0].getServiceImpl();
			WSDLPort port = null;
			for (WSDLPort portI : service.getPorts()) {
				port = portI;
			}
			Object bindingProvider = this.visitor.visit(service, port,
					soapProtocol, endpointURL, mode, context.getWsdlURL());

			// set soap action
			if (operation.getSOAPAction() != null
					&& !operation.getSOAPAction().equals("")) {
				// The SOAP action is set only when it is non-empty, so an operation without one
				// sends none.
				this.visitor.visitBindingProvider(bindingProvider,
						this.operation.getSOAPAction());
			}
			// create a soap message
			Object body = this.visitor
					.visit(protocolMapper.get(soapProtocol));

			// add namespaces
			Iterator<String> nsIterator = operation.getNamespaces().keySet()
					.iterator();
			// By now the visitor holds a message whose body suits the protocol label mapped from
			// soapProtocol. Each namespace of the operation is then declared on it.
			while (nsIterator.hasNext()) {
				// TODO setNamespaces
				String nsURI = nsIterator.next();
				String nsPrefix = operation.getPrefix(nsURI);
				// Entries with a null or empty URI are skipped, so they are never declared even if
				// a prefix is mapped.
				if (nsURI == null || nsURI.equals("")) {
					continue;
				}
				this.visitor.visit(nsURI, nsPrefix);
				LOG.debug("add namespace :{}:{}", nsPrefix, nsURI);
			}
			String operationPrefix = operation.getPrefix(operation.getTypeQName()
					.getNamespaceURI());
			// needs only to create the "operation" in the soap body
			// ,if not a document style
			if (operation.getStyle() == SOAPBinding.Style.RPC) {
				// For RPC style the body is replaced by the operation element, so parts nest under
				// it; for document style they go straight into the SOAP body.
				body = this.visitor.visit(operation);
			}

			// The visitor's completeRequest result is what this method returns.
			packValues(body, panel, operationPrefix);
			return visitor.completeRequest();
		} catch (Throwable e) {
			LOG.error("Error by execution :" + e.getMessage());
			throwable = e;
			e.printStackTrace();
			return null;
		}
	}

	public Throwable getThrowable() {
		return throwable;
	}

	/**
	 * Walks only the direct children of the panel that carry a SoapGuiLink as data; other controls
	 * are ignored. Each link starts a recursion at depth 1, with the prefix of the link's own
	 * namespace passed as parent prefix.
	 */
	protected void packValues(Object soapOperation, Composite panel,
			String parentPrefix) {
		LOG.debug("packValues for Composite :{}", soapOperation);
		Control controls[] = panel.getChildren();
		for (Control control : controls) {
			LOG.debug("control for :{}", control);
			Object obj = control.getData();
			if (obj instanceof SoapGuiLink) {
				SoapGuiLink soapGuiLink = (SoapGuiLink) obj;
				SoapGuiWidgetI soapGuiWidget = soapGuiLink.getSoapGuiWidget();
				WsdlObject wsdlObject = soapGuiLink.getWsdlObject();
				String prefix = operation.getPrefix(wsdlObject.getQName()
						.getNamespaceURI());
				QName qname = new QName(wsdlObject.getName(), prefix);
				// add value
				String textValue = soapGuiWidget.getText();
				if (LOG.isDebugEnabled()) {
					LOG.debug("add value :" + textValue + " for :" + qname
							+ ", value :" + textValue);
				}
				packValues(soapOperation, soapGuiLink, prefix, 1);
			}
		}
	}

	/**
	 * read all soap data and create
	 * 
	 * @param soapElement
	 * @param parentPrefix
	 */
	protected void packValues(Object soapElement, SoapGuiLink soapGuiLink,
			String parentPrefix, int tab) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("packValues for SoapGuiLink add :"
					+ soapGuiLink.getWsdlObject().getName() + " to "
					+ soapElement + ", pPrefix :" + parentPrefix);
		}
		// A minimized widget drops its whole branch, children included, from the request.
		if (soapGuiLink.getSoapGuiWidget().isMinimalized()) {
			// not to consider the branch
			return;
		}
		String currentPrefix = null;
		// we building the data of the link
		Object currentObject;
		WsdlObject wsdlObject = soapGuiLink.getWsdlObject();
		SoapGuiWidgetI soapGuiWidget = soapGuiLink.getSoapGuiWidget();
		// Choice widgets create no element of their own; their selected children are attached
		// straight to the parent element.
		if (!(soapGuiWidget instanceof SoapGuiChoice)) {
			// we have not a Choice, so we can building
			ParameterPart part = (ParameterPart) wsdlObject;
			// Non-choice links must carry a ParameterPart, or the cast throws and prepareOperation
			// records the error.
			if (wsdlObject.isAtomic()) {
				// we have a simple type
				if (part.getOriginalSchemaElement() != null) {
					// The prefix comes from the original schema element's namespace when one
					// exists, otherwise from the part's own QName.
					currentPrefix = operation.getPrefix(part
							.getOriginalSchemaElement().getQName()
							.getNamespaceURI());
				} else {
					currentPrefix = operation.getPrefix(part.getQName()
							.getNamespaceURI());
				}
				// Example: with parentPrefix "ns1" and a part namespace that has no prefix in the
				// operation, currentPrefix becomes "ns1".
				if (currentPrefix == null || currentPrefix.equals("")) {
					currentPrefix = parentPrefix;
				}
				String prefix = null;
				String name = wsdlObject.getName();
				// The prefix is written only for qualified parts or for elements placed directly
				// in the SOAP body; otherwise null is passed and the element stays unqualified.
				if (part.isQualified(this.operation)
						|| soapElement instanceof SOAPBody) {
					prefix = currentPrefix;
				}
				currentObject = this.visitor.addSimpleType(soapElement, name,
						prefix, soapGuiWidget.getText(), part, tab);
			} else {
				// add complex type
				currentPrefix = operation.getPrefix(part.getQName()
						.getNamespaceURI());
				if (currentPrefix == null || currentPrefix.equals("")) {
					currentPrefix = parentPrefix;
				}
				String prefix = null;
				// Complex elements are named after the widget's label, while simple ones use the
				// WSDL object's name.
				String name = soapGuiWidget.getLabel();
				if (part.isQualified(this.operation)
						|| soapElement instanceof SOAPBody) {
					prefix = currentPrefix;
				}
				currentObject = this.visitor.addComplexType(soapElement, name,
						prefix, part, tab);
			}
			LOG.debug("set value for {} :{}", currentObject,
					soapGuiWidget.getText());
		} else {
			// we have a choice, this mean, that we shold select the
			// chid
			currentObject = soapElement;
			// The choice passes its parent's element and prefix to its children unchanged.
			currentPrefix = parentPrefix;
		}
		// Recurses into every child link of this widget's composite with the new element and
		// prefix, one tab deeper; controls without a link are only logged.
		for (Control control : soapGuiWidget.getComposite().getChildren()) {
			if (control.getData() instanceof SoapGuiLink) {
				// we have a related child of the link
				SoapGuiLink soapGuiLinkChild = (SoapGuiLink) control.getData();
				packValues(currentObject, soapGuiLinkChild, currentPrefix,
						tab + 1);
			} else {
				LOG.debug("Unknown object :{}", control);
			}
		}
	}
}
