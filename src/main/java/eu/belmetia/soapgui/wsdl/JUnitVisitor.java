/*
 * Builds the source text of a JUnit 3 test case by appending Java statements to one shared
 * StringBuffer as a WSDL visitor drives it. Most emitting methods return the name of the variable
 * their statements declared, such as "dispatch", "body", "request" or a unique element name, and
 * later calls take that name as the parent to build on. The emitted statements also use the fixed
 * names dispatch, body, request and response directly, so the calls that declare them must come
 * first. init(Operation) writes the imports and opens the class and test method, and end() closes
 * both. handleResponse walks a recorded SOAP response and emits assertions that match its
 * structure and leaf texts.
 */
package eu.belmetia.soapgui.wsdl;

import com.sun.xml.ws.api.model.wsdl.WSDLPort;
import com.sun.xml.ws.api.model.wsdl.WSDLService;

import eu.belmetia.soapgui.soapgui_pr.SOAPDialog;
import eu.belmetia.soapgui.tools.SOAPHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JUnitVisitor implements WSDLVisitorI {
	
	
	private static Logger LOG = LoggerFactory.getLogger(JUnitVisitor.class);

	
	/**
	 * Holds the whole generated source; getScript returns this same buffer, so the caller sees
	 * every later append.
	 */
	StringBuffer script;
	
	Stack<String> iteratorStack;
	
	/**
	 * init() runs here so the reserved names are in the set before any call to getElementName
	 * hands out a variable name.
	 */
	public JUnitVisitor() {
		script = new StringBuffer();
		iteratorStack = new Stack<String>();
		init();
	}
	
	public StringBuffer getScript() {
		return script;
	}
	
	
	/**
	 * Emits the endpoint, the service and port QNames, and a MESSAGE-mode Dispatch<SOAPMessage>
	 * for the port. The binding argument is the text that WSDLVisitorIterator.bindings holds for
	 * bindingArt.
	 */
	public Object visit(WSDLService wsdlService, WSDLPort wsdlPort,
			String bindingArt, String endpointURL, javax.xml.ws.Service.Mode mode, String wsdlLocation) {
		// genearte JUNIT XML Request Code
		LOG.debug("create JUnit Tescase");
		script.append("String endpointURL = \"" + endpointURL + "\";\n");
		
		QName serviceName = wsdlService.getName();
		script.append("QName serviceName = new QName(\"" + serviceName.getNamespaceURI() + "\", " + 
					"\"" + serviceName.getLocalPart()  + "\");\n");
		
		
		
		QName portName = wsdlPort.getName();
		script.append("QName portName = new QName(\"" + portName.getNamespaceURI() + "\", " + 
						"\"" + portName.getLocalPart() + "\");\n");
		script.append("Service service = Service.create(serviceName);\n");
		script.append("service.addPort(portName, " + WSDLVisitorIterator.bindings.get(bindingArt) + ", endpointURL);\n");
		script.append("Dispatch<SOAPMessage> dispatch = service.createDispatch(portName, SOAPMessage.class, Service.Mode.MESSAGE);\n");
		return "dispatch";
	}

	
	/**
	 * dispatchO is the variable name returned by the Dispatch-building visit; the emitted code
	 * enables the SOAPAction HTTP header on that dispatch and sets its value.
	 */
	public void visitBindingProvider(Object dispatchO, String soapAction) {
		String dispatch = (String) dispatchO;
		script.append("BindingProvider bindingProvider = (BindingProvider) " + dispatch + ";\n\n");
		script.append("// Optionally Configure RequestContext to send SOAPAction HTTP\n");
		script.append("Map<String, Object> rc = bindingProvider.getRequestContext();\n");
		script.append("rc.put(BindingProvider.SOAPACTION_USE_PROPERTY, Boolean.TRUE);\n");
		script.append("rc.put(BindingProvider.SOAPACTION_URI_PROPERTY, \"" + soapAction +"\");\n");
	}

	
	/**
	 * The operation name becomes both the XML element name and the Java variable name, without
	 * going through getElementName. The prefix is the one the operation's namespace map gives for
	 * its own type namespace.
	 */
	public Object visit(Operation operation) {		
		String operationPrefix = operation.getPrefix(operation.getTypeQName().getNamespaceURI());
		script.append("SOAPElement " + operation.getName() +" = " + "body.addChildElement(\"" + operation.getName() + "\", \"" + operationPrefix +"\");\n");
		return operation.getName();
	}

	
	/**
	 * Returns "body", the fixed variable name that the operation and namespace visits write into.
	 */
	public Object visit(String SoapProtocol) {		
		script.append("MessageFactory messagefactory = MessageFactory.newInstance(" + WSDLVisitorIterator.getSOAPProtocol(SoapProtocol) + ");\n");
		script.append("SOAPMessage request = messagefactory.createMessage();\n");
		script.append("SOAPPart part = request.getSOAPPart();\n");
		script.append("SOAPEnvelope env = part.getEnvelope();\n");
		script.append("SOAPBody body = env.getBody();\n\n");
		return "body";
	}

	public void visit(String nsURI, String nsPrefix) {
		script.append("body.addNamespaceDeclaration(\"" + nsPrefix + "\", " +
				 	"\"" + nsURI + "\");\n");
	}

	
	/**
	 * The XML name stays elementN, but the variable name is made unique. For example, two elements
	 * named "id" become the variables id and id1. With no prefix, the one-argument addChildElement
	 * is emitted. Each tab level indents by four spaces.
	 */
	public Object addSimpleType(Object parentEl, String elementN, String prefix, String text, 
				ParameterPart part, int tab) {
		String parentElement = (String) parentEl;
		String elementName = getElementName(elementN);
		
		script.append(getTabs(tab) + "SOAPElement "+ elementName + " = " + parentElement + ".addChildElement(" + "\"" + elementN + "\"" );
		if (prefix != null) {
			script.append(", " + "\"" + prefix + "\"");
		}
		script.append(");\n");
		script.append(getTabs(tab) + elementName + ".addTextNode(" + "\"" + text + "\");\n");
		return elementName;
	}

	
	/**
	 * Like addSimpleType but with no text node. The returned variable name is the parent that
	 * nested elements attach to.
	 */
	public Object addComplexType(Object parentEl, String elementN, String prefix, ParameterPart part, int tab) {
		String parentElement = (String) parentEl;
		String elementName = getElementName(elementN);
		script.append(getTabs(tab) + "SOAPElement " + elementName + " = " + parentElement + ".addChildElement(" + "\"" + elementN + "\"" );
		if (prefix != null) {
			script.append(", " + "\"" + prefix + "\"");
		}
		script.append(");\n");		
		return elementName;
	}

	
	public Object completeRequest() {
		script.append("request.saveChanges();\n\n");
		return "request";
	}

	
	/**
	 * Relies on the dispatch and request variables from the earlier visits.
	 */
	public Object executeOperation() {
		script.append("SOAPMessage response = dispatch.invoke(request);\n");
		return "response";
	}

	
	/**
	 * Emits replyBody, then checks each element child of the recorded Body, with no iterator. A
	 * Throwable response adds nothing after the replyBody line.
	 */
	public void handleResponse(SOAPDialog dialog) {
		script.append("SOAPBody replyBody = response.getSOAPBody();\n");
		Object responseObject = dialog.getSOAPResonseObject();
		if (responseObject instanceof SOAPMessage) {
			SOAPMessage message = (SOAPMessage) responseObject;
			Document soapDocument = SOAPHelper.getDocument(message);
			// Looks for the Body in the envelope's own namespace (SOAP 1.1 or 1.2); the first match is used.
			Element elemBody = (Element) soapDocument.getElementsByTagNameNS(soapDocument.getDocumentElement().getNamespaceURI(), "Body").item(0);
			NodeList list = elemBody.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) list.item(i);
					checkElement("replyBody", element, null);
				}
			}
		} else if (responseObject instanceof  Throwable) {
			
		}
	}

	 
	/**
	 * Recursive. An element is fetched either from the shared iterator passed in or as the first
	 * child with its QName. It is then asserted to be non-null, and its children are handled in
	 * turn. For children a, b, a, one aIterator is declared and both a elements call next() on it,
	 * while b uses getChildElements(...).next().
	 */
	public void checkElement(String parentName, Element element, String itName) {
		// emits assertions that check the given response element and its children
		if (element != null) {
			String elementName = element.getLocalName();
			String elementNameUnique = getElementName(elementName);
			
			String iteratorName = elementNameUnique + "Iterator"; 
			if (itName != null) {
				iteratorName = itName;
				script.append("SOAPElement " + elementNameUnique + " = " + iteratorName + ".next();\n");
			} else {
				script.append("SOAPElement " + elementNameUnique + " = (SOAPElement) "+ parentName + ".getChildElements(" + getQName(element) + ").next();\n");
			}
			script.append("assertNotNull( \"" + elementNameUnique + " is null\", " + elementNameUnique + ");\n");				
			NodeList list = element.getChildNodes();
			HashMap<String, String> iterators = new HashMap<String, String>();
			for (int i = 0; i < list.getLength(); i++) {
				if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element child = (Element) list.item(i);
					String qname = getQName(child);
					int count = 0;
					// Counts the siblings that share this child's QName. Doing this for each child
					// makes the work quadratic in the number of children.
					for (int j = 0; j < list.getLength(); j++) {
						if (list.item(j).getNodeType() == Node.ELEMENT_NODE && qname.equals(getQName((Element) list.item(j)))) {
							count++;
						}
					}
					// A child whose qualified name occurs more than once here is checked through one
					// shared iterator, so the repeated elements are read in document order.
					if (count > 1 && !iterators.containsKey(qname)) {
						iterators.put(qname, getElementName(child.getLocalName() + "Iterator"));
						script.append("Iterator<SOAPElement> " + iterators.get(qname) + " = " + elementNameUnique + ".getChildElements(" + qname + ");\n");
					}
					checkElement(elementNameUnique, child, iterators.get(qname));
				} else if (list.getLength() == 1) {
					LOG.debug("content :{}" , list.item(i).getTextContent());
					// The text of a leaf is asserted against the recorded response text, escaped for a
					// Java string literal.
					String text = list.item(i).getTextContent().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
					script.append("assertEquals(\"" +  elementNameUnique + "\", \"" + text + "\", " + elementNameUnique + ".getTextContent());\n");
				}
			}
		}
	}
	
	
	/**
	 * Returns Java source for a QName constructor, not a QName object. The same string is the
	 * iterator map key and the sibling comparison key, so two elements match only if both
	 * namespace and local name match. With no namespace, the one-argument constructor is emitted.
	 */
	protected String getQName(Element element) {
		if (element.getNamespaceURI() != null)  {
			return "new QName(\"" + element.getNamespaceURI() + "\", \"" + element.getLocalName() + "\")";
		} else {
			return "new QName(\"" + element.getLocalName() + "\")";
		}
	}
	
	/**
	 * Closes the test method and the class opened by init(Operation).
	 */
	public void end() {
		script.append("}\n");
		script.append("}\n");
	}

	
	/**
	 * replaceFirst takes "." as a regex, so it swaps the first character for its upper-case form.
	 * For example, "getUser" gives the class GetUserTest and the method testGetUser. An empty
	 * operation name makes substring(0, 1) throw.
	 */
	public void init(Operation operation) {
		String operationName = operation.getName();
		String testName = operationName.replaceFirst(".", operationName.substring(0, 1).toUpperCase());
		script.append(Scripts.getHeader("Testcase"));
		script.append("import java.util.Map;\n");
		script.append("import javax.xml.namespace.QName;\n");
		script.append("import javax.xml.soap.MessageFactory;\n");
		script.append("import javax.xml.soap.SOAPBody;\n");
		script.append("import javax.xml.soap.SOAPConstants;\n");
		script.append("import javax.xml.soap.SOAPElement;\n");
		script.append("import javax.xml.soap.SOAPEnvelope;\n");
		script.append("import javax.xml.soap.SOAPMessage;\n");
		script.append("import javax.xml.soap.SOAPPart;\n");
		script.append("import javax.xml.ws.Dispatch;\n");
		script.append("import javax.xml.ws.Service;\n");
		script.append("import javax.xml.ws.BindingProvider;\n");
		script.append("import javax.xml.ws.soap.SOAPBinding;\n\n");
		script.append("import java.util.Iterator;\n\n");
		script.append("import junit.framework.TestCase;\n\n");
		script.append("public class " + testName + "Test extends TestCase {\n");
		script.append("public void test" + testName + "() throws Exception {\n");
		
	}
	
	/**
	 * Returns four spaces per level. Zero or a negative level gives an empty string.
	 */
	public static String getTabs(int tab) {
		String tabs = "";
		for (int t = 0; t < tab; t++) {
			tabs += "    ";
		}
		return tabs;
	}

	/**
	 * Every variable name handed out so far, plus the seeded reserved names. It lives as long as
	 * the visitor, which keeps names unique within one script.
	 */
	HashSet<String> elements = new HashSet<String>();
	
	private void init() {
		elements.add("return");
		elements.add("new");
		elements.add("if");
		elements.add("end");
		elements.add("private");
		elements.add("public");
		elements.add("void");
	}
	
	/**
	 * Tries name, name1, name2 and so on, and registers and returns the first one not yet taken.
	 * "return" is seeded, so an element named return gets the variable return1. It returns null if
	 * all 10000 candidates are taken.
	 */
	private String getElementName(String elementName) {
		String tmpName;
		for (int i = 0; i < 10000; i++) {
			tmpName = i == 0 ? elementName : elementName + i;
			if (!elements.contains(tmpName)) {
				elements.add(tmpName);
				return tmpName;
			}
		}
		return null;
	}


}
