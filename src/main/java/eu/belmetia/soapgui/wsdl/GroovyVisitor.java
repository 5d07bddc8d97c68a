/*
 * Writes a GroovyWS script that calls one operation through a WSClient proxy and asserts on the
 * reply received for it. init(Operation) must run first, since it stores the operation and writes
 * the script header. The service visit then writes the proxy creation, and the parameter callbacks
 * either add top-level values to parameterList or write property assignments. executeOperation
 * writes the call with those values, and handleResponse walks the reply document to write assert
 * lines. The SOAP message steps of the visitor interface write nothing, and variable names are
 * kept unique through the elements set, which starts with Groovy keywords.
 */
package eu.belmetia.soapgui.wsdl;

import com.sun.tools.xjc.api.XJC;
import com.sun.xml.ws.api.model.wsdl.WSDLPort;
import com.sun.xml.ws.api.model.wsdl.WSDLService;

import eu.belmetia.soapgui.soapgui_pr.SOAPDialog;
import eu.belmetia.soapgui.tools.DateUtil;
import eu.belmetia.soapgui.tools.SOAPHelper;
import eu.belmetia.soapgui.tools.StringTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import javax.jws.soap.SOAPBinding;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GroovyVisitor implements WSDLVisitorI {
    private static Logger LOG = LoggerFactory.getLogger(GroovyVisitor.class);
    /**
     * SimpleDateFormat is not thread-safe, which is why getDateTime is synchronized. The month is
     * written as "M - 1" for GregorianCalendar, whose months count from 0.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy, M - 1, d, H, m, s");
    /**
     * One argument of the operation call: with a part the text is converted by getTypeValue, and
     * without one it is the name of a script variable and is used as is.
     */
    private static class ParameterValue {
        ParameterPart part;
        String text;
        public ParameterValue(ParameterPart part, String text) {
            this.part = part;
            this.text = text;
        }
    }
    
    List<ParameterValue> parameterList = new ArrayList<GroovyVisitor.ParameterValue>();
    private Operation operation;
    StringBuffer script;
    String operationName;
    
    public GroovyVisitor() {
        script = new StringBuffer();
        init();
    }
    
    public StringBuffer getScript() {
        return script;
    }

    @Override
    public Object visit(WSDLService wsdlService, WSDLPort wsdlPort, String bindingArt, String endpointURL, javax.xml.ws.Service.Mode mode, String wsdlLocation) {
        LOG.debug("create Groovy Script");
        // The returned name proxy is the variable that the later create and call lines refer to.
        script.append("def proxy = new WSClient(\"" + wsdlLocation + "\", this.class.classLoader)\n");
        script.append("proxy.create()\n");
        return "proxy";
    }

    @Override
    public void visitBindingProvider(Object dispatchObject, String soapAction) {
        
    }

    @Override
    public Object visit(String protocol) {
        return null;
    }

    @Override
    public Object visit(Operation operation) {
        return null;
    }

    @Override
    public void visit(String nsuri, String prefix) {
       
    }

    private String getParameterList() {
        // Stays null while there are no parameters; the call is then written as "proxy.op()".
        String ret = null;
        for (ParameterValue parameter : parameterList) {
            String value = parameter.part == null ? parameter.text : getTypeValue(parameter.text, parameter.part);
            if (ret == null) {
                ret = value;
            } else {
                // For example the values 'a' and 5 as int give the argument text 'a', 5 as int.
                ret += ", " + value;
            }
        }
        return ret == null ? "" : ret;
    }

    @Override
    public Object addSimpleType(Object parentEl, String element, String prefix, String value, ParameterPart parameterPart, int tab) {
        final String elementName = StringTools.textToSecondLevelGroovyName(element);
        final String parentElement = (String)parentEl;
        // A null parent marks a top-level parameter, whose value is kept for the call instead of
        // written out; nested values become lines such as order.name = 'x'.
        if (parentElement == null) {
            parameterList.add(new ParameterValue(parameterPart, value));
        } else {
            script.append(parentElement + "." + elementName + " = " + getTypeValue(value, parameterPart) + "\n");
        }
        return parentElement + "." + elementName;
   }

    /**
     * return a groovy type value.
     */
    public String getTypeValue(String value, ParameterPart parameterPart) {
        // Only the local part of the schema type name decides, and unknown types pass through as
        // raw text. For example an empty int gives 0 as int, and 5 for a float gives 5 as float.
        String schemaType = parameterPart.getSchemaElement().getSchemaTypeName().getLocalPart();
        if (schemaType.equals("string") ) {
            return "'" + value + "'";
        } else if (schemaType.equals("float")) {
            return getZeroByEmpty(value) + " as float";
        } else if (schemaType.equals("double")) {
            return getZeroByEmpty(value) + " as double";
        } else if (schemaType.equals("int")) {
            return getZeroByEmpty(value) + " as int";
        } else if (schemaType.equals("long")) {
            return getZeroByEmpty(value) + " as long";
        } else if (schemaType.equals("byte")) {
            return getZeroByEmpty(value) + " as byte";
        } else if (schemaType.equals("dateTime")) {
            return getDateTime(value);
        } else if (schemaType.equals("date")) {
            return getDateTime(value);
        } else 
            return value;
    }

    /**
     * return groovy compare value
     */
    public String getCompareValue(String value, ParameterPart parameterPart) {
        String schemaType = parameterPart.getSchemaElement().getSchemaTypeName().getLocalPart();
        if (schemaType.equals("string") ) {
            // Backslashes and line breaks are escaped, so a text of several lines stays one literal.
            value = value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
            // A value with a single quote but no double quote goes in double quotes, one with both
            // gets its double quotes escaped inside double quotes, and any other value goes in
            // single quotes, so it's becomes "it's".
            if (value.contains("'") && !value.contains("\"")) {
                return "\"" + value + "\"";
            } else if (value.contains("'")) {
                return "\"" + value.replace("\"", "\\\"") + "\"";
            } else {
                return "'" + value + "'";
            }
        } else if (schemaType.equals("dateTime")) {
            return getDateTime(value);
        } else if (schemaType.equals("date")) {
            return getDateTime(value);
        } else 
            return value;
    }
    
    /**
     * The parsed value becomes an expression that builds an XMLGregorianCalendar from a
     * GregorianCalendar; on any parse error the value is logged and null is returned.
     */
    private static synchronized String getDateTime(String value) {
        String ret = null;
        try {
            Calendar calendar = DateUtil.parse(value);
            ret = "javax.xml.datatype.DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar(";
            ret += format.format(calendar.getTime());
            ret += "))";
        } catch (Exception ex) {
            LOG.error("Error by getDateTime of " + value);
            LOG.trace("Error :", ex);
        }
        
        return ret;
    }
    
    /**
     * Empty text becomes 0 so that the numeric cast still forms a complete expression.
     */
    private String getZeroByEmpty(String value) {
        if (value.equals("")) {
            return "0";
        } else {
            return value;
        }
    }

    @Override
    public Object addComplexType(Object parentEl, String element, String prefix, ParameterPart parameterPart, int tab) {
        // In document style the element at depth 1 is skipped, and returning null makes its
        // children take the parent-null branches as top-level parameters.
        if (operation.getStyle() == SOAPBinding.Style.DOCUMENT && tab == 1) {
            return null;
        }
        final String parentElement = (String)parentEl;
        // Top-level variables get a camel-case name and nested ones a property name; both go
        // through getElementName to stay unique.
        String elementName = parentElement==null ? getElementName(StringTools.textToCamelCase(element)) : getElementName(StringTools.textToSecondLevelGroovyName(element));
        QName qname = parameterPart.getSchemaElement().getSchemaTypeName();
        // Without a schema type name, the part's own QName supplies the class name.
        if (qname == null) {
            qname = parameterPart.getQName();
        }
        parameterPart.getSchemaElement().getSchemaType();
        // The type's first character is upper-cased to form the class name, and the package comes
        // from the namespace by the XJC default rule, so type orderType becomes OrderType in that
        // package.
        String elementClassName = qname.getLocalPart().replaceFirst(".", qname.getLocalPart().substring(0, 1).toUpperCase());
        if (parentElement == null) {
            // The variable name itself is the call argument, so no part is stored with it.
            parameterList.add(new ParameterValue(null, elementName));
            script.append("def " + elementName + " = proxy.create(\"" + getPackageName(qname.getNamespaceURI()) + "." + elementClassName + "\")\n");
        } else {
            script.append(parentElement + "." + elementName + " = proxy.create(\"" + getPackageName(qname.getNamespaceURI()) + "." + elementClassName + "\")\n");
        }
        if (parentElement == null) {
            return elementName;
        } else {
            return parentElement + "." + elementName;
        }
    }

    private String getPackageName(String namespaceURI) {
        return XJC.getDefaultPackageName(namespaceURI);
    }

    @Override
    public Object completeRequest() {
        return "request";
    }

    @Override
    public Object executeOperation() {
        // For example operation GetQuote with the parameters 'a' and req writes def
        // getQuoteResponse = proxy.GetQuote('a', req).
        script.append("def " + getResponseName() + " = proxy." + operationName + "(" + getParameterList() + ")\n");
        return getResponseName();
    }

    private String getResponseName() {
        return getFirstLower(operationName) + "Response";
    }
    
    private String getFirstLower(String content) {
        return content.replaceFirst(".", content.substring(0, 1).toLowerCase());
    }

    @Override
    public void handleResponse(SOAPDialog dialog) {
        Object responseObject = dialog.getSOAPResonseObject();
        if (responseObject instanceof SOAPMessage) {
            SOAPMessage message = (SOAPMessage)responseObject;
            Document soapDocument = SOAPHelper.getDocument(message);
            // The Body is looked up in the envelope's own namespace, so SOAP 1.1 and 1.2 both match.
            Element soapBody = (Element)soapDocument.getElementsByTagNameNS(soapDocument.getDocumentElement().getNamespaceURI(), "Body").item(0);
            WsdlObject outputParameter = operation.getOutputParameter();
            // An output with no parts makes the script assert that the call returned null.
            if (outputParameter.getChildren().length > 0) {
                ParameterPart returnValObject = (ParameterPart)outputParameter.getChildren()[0];
                if (operation.getStyle() == SOAPBinding.Style.DOCUMENT) {
                    // In document style the single part is a wrapper, so its first child is taken
                    // as the return value.
                    returnValObject = (ParameterPart)returnValObject.getChildren()[0];
                }
                NodeList children = soapBody.getChildNodes();
                // The first element of the body; whitespace text before it is passed over.
                Element response = (Element)soapBody.getElementsByTagName("*").item(0);
                // Reached when the return value has no child parts or the body is empty; the whole
                // body text is compared as a value of the return part's type.
                if (returnValObject == null || returnValObject.getChildren() == null || children.getLength() <= 0) {
                    script.append("assert (" + getResponseName() + " == " + getCompareValue(soapBody.getTextContent(), returnValObject) + ")");
                } else {
                    for (ParameterPart part : returnValObject.getParamerParts()) {
                        checkElement(getResponseName(), response, part, 1);                    
                    }
                }
            } else {
                script.append("assert (" + getResponseName() + " == null)");                
            }
        } else if (responseObject instanceof Throwable) {

        }
    }

    public void checkElement(String parentName, Element rootElement, ParameterPart part, int tab) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("checkElement, parentName :" + parentName + ", part :" + part.getName() + ", rootContent :" + rootElement.getTextContent());
        }
        // A choice adds no element of its own: its branches are checked against the same element.
        if (part.isChoice()) {
            for (ParameterPart branch : part.getParamerParts()) {
                checkElement(parentName, rootElement, branch, tab);
            }
            return;
        }
        int elementCounter = 0;
        // Each matching child element is checked; for parts allowed more than once an index is
        // appended, so the second of a repeated item is written as item[1].
        for (Element element : SOAPHelper.getNextChildrenElement(rootElement, part)) {
            String elementName = element.getLocalName();
            String arrayIndex = "";
            if (part.getMaxOccurs() > 1) {
                arrayIndex = "[" + (elementCounter++) + "]";
            }
            // Complex parts recurse one level deeper with the property path extended, such as
            // getQuoteResponse.result[0]; simple parts write an assert comparing the property with
            // the element text converted by getCompareValue.
            if (part.getChildren() != null){
                for (ParameterPart childPart : part.getParamerParts()) {
                    String pName = parentName + "." + getFirstLower(elementName);
                    checkElement(pName + arrayIndex, element, childPart, tab + 1);                    
                }
            } else {
                LOG.debug("content :{}", element.getTextContent());
                script.append("assert(" + parentName + "." + getFirstLower(elementName) + arrayIndex + " == " + getCompareValue(element.getTextContent(), part) + ")\n");
            }
        }
    }

    protected String getQName(Element element) {
        if (element.getNamespaceURI() != null) {
            return "new QName(\"" + element.getNamespaceURI() + "\", \"" + element.getLocalName() + "\")";
        } else {
            return "new QName(\"" + element.getLocalName() + "\")";
        }
    }

    @Override
    public void end() {
        
    }

    @Override
    public void init(Operation operation) {
        // Must be called before addComplexType, executeOperation and handleResponse, which read
        // operation and operationName.
        this.operationName = operation.getName();
        this.operation = operation;
        this.script.append(Scripts.getHeader("GroovyWS Script"));
        this.script.append("import groovyx.net.ws.WSClient\n\n\n");
    }
    
    public static String getTabs(int tab) {
        String tabs = "";
        for (int t = 0; t < tab; t++) {
            tabs += "    ";
        }
        return tabs;
    }
    
    /**
     * Names already used in the script; the field is initialised with the instance, before the
     * constructor's call to init() adds the keywords.
     */
    HashSet<String> elements = new HashSet<>();
    /**
     * Initialize method, add groovy reserved keyword to keyword set
     */
    private void init() {
        elements.add("return");
        elements.add("new");
        elements.add("if");
        elements.add("end");
        elements.add("private");
        elements.add("public");
        elements.add("void");
    }
    
    private String getElementName(String elementNameString) {
        // Appends the smallest free number: the first order stays order, the next becomes order1,
        // and a keyword such as return becomes return1; null comes back only after 10000 tries.
        for (int i = 0; i < 10000; i++) {
            String tmpName = i == 0 ? elementNameString : elementNameString + i;
            if (!elements.contains(tmpName)) {
                elements.add(tmpName );
                return tmpName ;
            }
        }
        return null;
    }
}
