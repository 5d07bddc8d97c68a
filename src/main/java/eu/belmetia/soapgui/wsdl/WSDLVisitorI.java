/*
 * Declares the callbacks that WSDLVisitorIterator drives to build, send and answer one SOAP
 * request, in this order: init, visit for service and port, visitBindingProvider when a SOAP
 * action exists, visit for the protocol, one visit per namespace, visit(operation) for RPC style
 * only, then addSimpleType and addComplexType, completeRequest, executeOperation, handleResponse
 * and end.
 */
package eu.belmetia.soapgui.wsdl;

import com.sun.xml.ws.api.model.wsdl.WSDLPort;
import com.sun.xml.ws.api.model.wsdl.WSDLService;

import eu.belmetia.soapgui.soapgui_pr.SOAPDialog;

public interface WSDLVisitorI {

	void init(Operation operation);

	Object visit(WSDLService service, WSDLPort port, String bindingId,
			String endpointURL, javax.xml.ws.Service.Mode mode, String wsdlURL);

	void visitBindingProvider(Object binding, String actionUrl);

	Object visit(Operation operation);

	Object visit(String soapProtocolVersion);

	void visit(String uri, String prefix);

	/**
	 * tab is the nesting depth, starting at 1 for the top parts and rising by one per level.
	 */
	Object addSimpleType(Object element, String name, String prefix,
			String propertyValue, ParameterPart parameter, int tab);

	Object addComplexType(Object childObj, String name, String prefix,
			ParameterPart parameter, int tab);

	Object completeRequest();

	Object executeOperation();

	void handleResponse(SOAPDialog soapDialog);

	void end();

}
