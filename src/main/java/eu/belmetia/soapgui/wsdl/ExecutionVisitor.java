/*
 * Builds a SAAJ SOAP request from the visited WSDL tree and sends it through a JAX-WS Dispatch.
 * The calls must come in order: the service visit creates the dispatch and visitBindingProvider
 * sets the SOAP action on it. visit(protocol) then creates the empty message and stores its body,
 * and namespace declarations, the operation element and the parameter elements are added below
 * that body. completeRequest saves the message, executeOperation sends it blocking or through the
 * ResponseHandler, and handleResponse reads the reply body only in the blocking case. Build
 * failures are logged and give null instead of an exception.
 */
package eu.belmetia.soapgui.wsdl;

import com.sun.xml.ws.api.model.wsdl.WSDLPort;
import com.sun.xml.ws.api.model.wsdl.WSDLService;

import eu.belmetia.soapgui.soap.ResponseHandler;
import eu.belmetia.soapgui.soapgui_pr.SOAPDialog;
import eu.belmetia.soapgui.tools.SOAPHelper;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.Future;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Dispatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutionVisitor implements WSDLVisitorI {
    private static Logger logger = LoggerFactory.getLogger(ExecutionVisitor.class);
    StringBuffer script;
    /**
     * dispatch is set by the service visit and read by visitBindingProvider and executeOperation;
     * request and body are set by visit(protocol) and read by every later building step.
     */
    Dispatch<SOAPMessage> dispatch;
    SOAPMessage request;
    SOAPEnvelope env;
    SOAPBody body;
    SOAPMessage response;
    SOAPBody replyBody;
    /**
     * When null, executeOperation blocks and stores the reply in response; otherwise the reply
     * goes to this handler and response stays unset.
     */
    ResponseHandler responseHandler;
    String soapMessage;
    
    public ExecutionVisitor(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }
    

    public SOAPMessage getResponse() {
        return response;
    }


    /* (non-Javadoc)
     * @see eu.belmetia.soapgui.wsdl.WSDLVisitorI#visit(com.sun.xml.ws.api.model.wsdl.WSDLService, com.sun.xml.ws.api.model.wsdl.WSDLPort, java.lang.String, java.lang.String, javax.xml.ws.Service.Mode, java.lang.String)
     */
    @Override
    public Object visit(WSDLService wsdlService, WSDLPort wsdlPort, String bindingArt, String endpointURL, javax.xml.ws.Service.Mode mode, String wsdlLocation) {
        logger.debug("visit service");
        QName serviceName = wsdlService.getName();
        QName portName = wsdlPort.getName();
        // A new Service is created on each visit with the one port added at the given endpoint
        // address. The dispatch always works in MESSAGE mode, whatever mode is passed, so the
        // whole envelope built below is sent.
        javax.xml.ws.Service service = javax.xml.ws.Service.create(serviceName);
        service.addPort(portName, bindingArt, endpointURL);
        dispatch = service.createDispatch(portName, SOAPMessage.class, javax.xml.ws.Service.Mode.MESSAGE);
        return dispatch;
    }


    /* (non-Javadoc)
     * @see eu.belmetia.soapgui.wsdl.WSDLVisitorI#visitBindingProvider(java.lang.Object, java.lang.String)
     */
    @Override
    public void visitBindingProvider(Object dispatchObject, String soapAction) {
        // The dispatch stored by the service visit is configured, not the passed object, so that
        // visit must come first; enabling SOAPACTION_USE_PROPERTY makes the action URI go out with
        // the request.
        BindingProvider bp = dispatch;
        Map<String, Object> rc = bp.getRequestContext();
        rc.put(BindingProvider.SOAPACTION_USE_PROPERTY, Boolean.TRUE);
        rc.put(BindingProvider.SOAPACTION_URI_PROPERTY, soapAction);
    }


    /* (non-Javadoc)
     * @see eu.belmetia.soapgui.wsdl.WSDLVisitorI#visit(java.lang.String)
     */
    @Override
    public Object visit(String protocol) {
        MessageFactory messagefactory;
        try {
            // The protocol string selects the SOAP version of the factory; on a SOAPException the
            // error is logged and null is returned.
            messagefactory = MessageFactory.newInstance(protocol);
            request = messagefactory.createMessage();
            SOAPPart part = request.getSOAPPart();
            env = part.getEnvelope();
            body = env.getBody();
            return body;
        } catch (SOAPException e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }


    /* (non-Javadoc)
     * @see eu.belmetia.soapgui.wsdl.WSDLVisitorI#visit(eu.belmetia.soapgui.wsdl.Operation)
     */
    @Override
    public Object visit(Operation operation) {
        // The operation element goes directly into the body, using the prefix the operation maps
        // to its type namespace, as declared on the body by visit(nsuri, prefix).
        String operationPrefix  = operation.getPrefix(operation.getTypeQName().getNamespaceURI());
        SOAPElement operationElement;
        try {
            operationElement = body.addChildElement(operation.getName(), operationPrefix);
            return operationElement;
        } catch (SOAPException e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }


    /* (non-Javadoc)
     * @see eu.belmetia.soapgui.wsdl.WSDLVisitorI#visit(java.lang.String, java.lang.String)
     */
    @Override
    public void visit(String nsuri, String prefix) {
        try {
            body.addNamespaceDeclaration(prefix, nsuri);
        } catch (SOAPException e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }
    }


    /* (non-Javadoc)
     * @see eu.belmetia.soapgui.wsdl.WSDLVisitorI#addSimpleType(java.lang.Object, java.lang.String, java.lang.String, java.lang.String, eu.belmetia.soapgui.wsdl.ParameterPart, int)
     */
    @Override
    public Object addSimpleType(Object parentEl, String element, String prefix, String value, ParameterPart parameterPart, int tab) {
        // With a null prefix the child is unprefixed; if adding the element or its text fails, the
        // error is logged and the element, or null, is returned.
        SOAPElement parentElement = (SOAPElement)parentEl;
        SOAPElement newElement = null;
        try {
            if (prefix == null) {
                newElement = parentElement.addChildElement(element);
            } else {
                newElement = parentElement.addChildElement(element, prefix);
            }
            newElement.addTextNode(value);
        } catch (SOAPException e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }
        return newElement;
    }


    /* (non-Javadoc)
     * @see eu.belmetia.soapgui.wsdl.WSDLVisitorI#addComplexType(java.lang.Object, java.lang.String, java.lang.String, eu.belmetia.soapgui.wsdl.ParameterPart, int)
     */
    @Override
    public Object addComplexType(Object parentEl, String element, String prefix, ParameterPart parameterPart, int tab) {
        // The new element is returned so it can be passed back in as parentEl for nested parts; a
        // null or an empty prefix both give an unprefixed child.
        SOAPElement parentElement = (SOAPElement)parentEl;
        SOAPElement newElement = null;
        try {
            if (prefix == null || prefix.equals("")) {
                newElement = parentElement.addChildElement(element);
            } else {
                newElement = parentElement.addChildElement(element, prefix);
            }
        } catch (SOAPException e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }
        return newElement;
    }


    /* (non-Javadoc)
     * @see eu.belmetia.soapgui.wsdl.WSDLVisitorI#completeRequest()
     */
    @Override
    public Object completeRequest() {
        try {
            // saveChanges brings the message's headers up to date before sending; on failure the
            // error is logged and the request is still returned.
            request.saveChanges();
            return request;
        } catch (SOAPException e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }
        SOAPHelper.logFormatted(request);
        return request;
    }


    /* (non-Javadoc)
     * @see eu.belmetia.soapgui.wsdl.WSDLVisitorI#executeOperation()
     */
    @Override
    public Object executeOperation() {
        if (responseHandler == null) {
            // Blocking call; the reply is kept for getResponse and handleResponse.
            response = dispatch.invoke(request);
            return response;
        } else {
            // The start time is set before the asynchronous send, and the Future is handed to the
            // handler so it can obtain the reply; null is returned because the reply arrives
            // later.
            responseHandler.setStartTime(new Date());
            Future<SOAPMessage> responseWaiter = (Future<SOAPMessage>) dispatch.invokeAsync(request, responseHandler);
            responseHandler.setResponseWaiter(responseWaiter);
            return null;
        }
    }


    /* (non-Javadoc)
     * @see eu.belmetia.soapgui.wsdl.WSDLVisitorI#handleResponse(eu.belmetia.soapgui.soapgui_pr.SOAPDialog)
     */
    @Override
    public void handleResponse(SOAPDialog dialog) {
        // Only blocking mode has a stored response; its body is kept in replyBody, and the dialog
        // is not used here.
        if (responseHandler == null) {
            try {
                replyBody = response.getSOAPBody();
            } catch (SOAPException e) {
                logger.error(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void end() {
        
    }

    @Override
    public void init(Operation operation) {
        
    }
}
