/*
 * Static helpers for a SOAP GUI: they build SAAJ messages from a file or a string, find DOM
 * elements by tag name or namespace, turn runs of equally named sibling elements into table cells,
 * and print messages or DOM trees as indented text. For a table, getColumns takes its column names
 * from the WSDL object's children, then getRows walks the element and its equally named following
 * siblings, calling getRowCells once per element, and getRowCells calls getChildCell for each
 * matching child. Element lookups work on DOM trees such as those getDocument builds, where
 * namespace awareness gives elements the local names and namespace URIs that getRowCells and the
 * QName lookup compare against. The logger is the only shared state.
 */
package eu.belmetia.soapgui.tools;

import eu.belmetia.soapgui.soap.SoapGuiContext;
import eu.belmetia.soapgui.ui.SoapGuiTableCell;
import eu.belmetia.soapgui.wsdl.Operation;
import eu.belmetia.soapgui.wsdl.ParameterPart;
import eu.belmetia.soapgui.wsdl.WsdlObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Has no instance state: every member is static, and each call creates its own factories and
 * transformers.
 */
public class SOAPHelper {
    /**
     * Displayed cell text is cut to this many characters by getChildCell; a 30-character value
     * shows its first 25, and the full value goes into the cell's second field.
     */
    private static final int MAX_TABLE_COLUMN_LENGTH = 25;
    private static Logger LOG = LoggerFactory.getLogger(SOAPHelper.class);

    /**
     * Returns null when the file cannot be opened or holds no SOAP message. The file is read as
     * bytes, so the parser takes its encoding from the XML itself. The stream is closed in all
     * cases once it has been opened.
     */
    public static SOAPMessage getMessageFromFile(String fileName) {
	LOG.debug("load file :{}", fileName);
	// Logs how the class loader would resolve the name, while the stream below opens it as a
	// file-system path.
	LOG.debug("canonical name :{}", SOAPHelper.class.getResource(fileName));
	FileInputStream fileReader = null;
	try {
	    fileReader = new FileInputStream(fileName);
	} catch (FileNotFoundException e1) {
	    LOG.error(e1.getMessage());
	    LOG.trace(e1.getMessage(), e1);
	    return null;
	}

	SOAPMessage message = null;

	try {
	    MessageFactory factory = MessageFactory.newInstance();

	    message = factory.createMessage();

	    message.getSOAPPart().setContent(new StreamSource(fileReader));

	    // Updates the message after the SOAP part's content has been replaced.
	    message.saveChanges();
	} catch (SOAPException e) {
	    e.printStackTrace();
	    message = null;
	} finally {

	    if (fileReader != null) {
		try {
		    fileReader.close();
		} catch (final IOException e) {
		    LOG.error("Error by closing of {}", fileName, e);
		}
	    }
	}
	return message;
    }

    /**
     * Builds a message from XML text; null text gives null. Unlike getMessageFromFile, a
     * SOAPException does not reset message, so a message created before the failure is still
     * returned.
     */
    public static SOAPMessage getSOAPMessage(SoapGuiContext soapGuiContext, String xmlText, Operation operation, boolean input) {

	if (xmlText == null) {
	    return null;
	}

	SOAPMessage message = null;

	try {
	    MessageFactory factory = MessageFactory.newInstance();

	    message = factory.createMessage();

	    message.getSOAPPart().setContent(new StreamSource(new StringReader(xmlText)));

	    message.saveChanges();
	} catch (SOAPException e) {
	    e.printStackTrace();
	}

	return message;

    }

    /**
     * Searches all descendants in document order, not only direct children, and returns the first
     * whose qualified node name equals name, or null when none does or when the lookup throws.
     */
    public static Element getChildElement(Element operationElement, String name) {
	if (operationElement == null) {
	    return null;
	}
	try {
	    Element operationChildelement = null;
	    NodeList children = operationElement.getElementsByTagName(name);
	    for (int i = 0; i < children.getLength(); i++) {
		operationChildelement = (Element) children.item(i);

		if (operationChildelement.getNodeName().equals(name)) {
		    LOG.debug("++++++ FOUND CHILD SOAPElement :{}", name);
		    return operationChildelement;
		} else {
		    operationChildelement = null;
		}
	    }
	    LOG.debug("---------- !!!!!!! NOT FOUND CHILD SOAPElement :{}", name);
	    return operationChildelement;
	} catch (Throwable t) {
	    LOG.error(t.getMessage());
	    LOG.trace("Error :", t);
	    LOG.debug("--------------- return null // parent {}", name);
	    return null;
	}
    }

    /**
     * Returns the first descendant with the given namespace URI and local name, or null; it only
     * matches in trees built with namespace awareness.
     */
    public static Element getChildElementNS(Element operationElement, String namespaceURI, String name) {
	if (operationElement == null) {
	    return null;
	}
	Element operationChildelement = null;
	NodeList children = operationElement.getElementsByTagNameNS(namespaceURI, name);

	for (int i = 0; i < children.getLength(); i++) {
	    operationChildelement = (Element) children.item(i);

	    LOG.debug("++++++ FOUND CHILD SOAPElement :{}", name);
	    return operationChildelement;

	}
	LOG.debug("---------- !!!!!!! NOT FOUND CHILD SOAPElement :{} , nsURI :{}", name, namespaceURI);
	return operationChildelement;
    }

    /**
     * Collects every descendant whose qualified name equals name, in document order, and returns
     * an empty array rather than null when the parent is null or nothing matches.
     */
    public static Element[] getChildrenElement(Element operationElement, String name) {
	ArrayList<Element> elements = new ArrayList<>();
	if (operationElement != null) {
	    Element operationChildelement = null;

	    NodeList children = operationElement.getElementsByTagName(name);
	    for (int i = 0; i < children.getLength(); i++) {
		operationChildelement = (Element) children.item(i);

		if (operationChildelement.getNodeName().equals(name)) {
		    LOG.debug("*********** FOUND CHILD SOAPElement :{}", name);
		    elements.add(operationChildelement);
		}
	    }
	}
	return elements.toArray(new Element[elements.size()]);
    }

    /**
     * A null QName or parent gives an empty array. Matching uses namespace URI and local part, so
     * a tree built without namespace awareness yields no matches.
     */
    public static Element[] getChildrenElement(Element operationElement, QName qname) {
	ArrayList<Element> elements = new ArrayList<>();
	if ((qname != null) && (operationElement != null)) {
	    Element operationChildelement = null;

	    NodeList children = operationElement.getElementsByTagNameNS(qname.getNamespaceURI(), qname.getLocalPart());
	    for (int i = 0; i < children.getLength(); i++) {
		operationChildelement = (Element) children.item(i);

		LOG.debug("*********** FOUND CHILD SOAPElement :{}", qname.getLocalPart());
		elements.add(operationChildelement);
	    }
	}
	return elements.toArray(new Element[elements.size()]);
    }

    /**
     * Looks first for the part's QName anywhere below the element. Failing that, it visits the
     * direct child elements in order, searches each one's descendants by the part's plain name,
     * and returns the first non-empty result. The result is an empty array when nothing matches.
     */
    public static Element[] getNextChildrenElement(Element operationElement, ParameterPart part) {

	Element[] returnArray = getChildrenElement(operationElement, part.getQName());
	if (returnArray.length > 0) {
	    return returnArray;
	}

	returnArray = getChildrenElement(operationElement, part.getQName());
	if (returnArray.length > 0) {
	    return returnArray;
	}

	ArrayList<Element> elements = new ArrayList<>();
	if (operationElement != null) {
	    NodeList children = operationElement.getChildNodes();
	    for (int i = 0; i < children.getLength(); i++) {
		if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
		    returnArray = getChildrenElement((Element) children.item(i), part.getName());
		    if (returnArray.length > 0) {
			return returnArray;
		    }
		}
	    }
	}
	return elements.toArray(new Element[elements.size()]);
    }

    /**
     * One column per child of the WSDL object, in the same order. Each column's content is the
     * child's name, which getRowCells later compares with element local names. A simple object has
     * no children: its one column is named after the object itself.
     */
    public static SoapGuiTableCell[] getColumns(WsdlObject wsdlObject, Element element) {
	ArrayList<String> columns = new ArrayList<String>();

	for (WsdlObject child : wsdlObject.getChildren() != null ? wsdlObject.getChildren() : new WsdlObject[] { wsdlObject }) {
	    columns.add(child.getName());
	}

	SoapGuiTableCell[] cells = new SoapGuiTableCell[columns.size()];
	for (int i = 0; i < cells.length; i++) {
	    cells[i] = new SoapGuiTableCell(columns.get(i), null, element);
	}

	return cells;
    }

    /**
     * The first row always comes from element itself. Rows keep being added while the next sibling
     * element has the same qualified name: three consecutive item elements, with whitespace
     * between them, give three rows, and the loop stops at the first differently named sibling
     * element.
     */
    public static SoapGuiTableCell[][] getRows(Element element, SoapGuiTableCell[] columns) {
	ArrayList<SoapGuiTableCell[]> rows = new ArrayList<>();

	SoapGuiTableCell[] row = getRowCells(element, columns);
	rows.add(row);

	Element next = getNextElement(element);
	while (next != null && next.getNodeName().equals(element.getNodeName())) {
	    row = getRowCells(next, columns);
	    rows.add(row);

	    next = getNextElement(next);
	}

	// Each slot is replaced by the row list's own array below, so rows keep their own lengths,
	// which getRowCells can make longer than the column count.
	SoapGuiTableCell[][] cells = new SoapGuiTableCell[rows.size()][row.length];
	for (int r = 0; r < rows.size(); r++) {
	    cells[r] = rows.get(r);
	}

	for (int i = 0; i < cells.length; i++) {
	    String rowText = "row " + i + " ";
	    for (int j = 0; j < cells[i].length; j++) {
		rowText += ": " + cells[i][j];
	    }
	    LOG.debug(rowText);
	}

	return cells;
    }

    /**
     * True when the next sibling element has the same qualified name: of two adjacent a elements,
     * the first is reported as an array element and the second is not.
     */
    public static boolean isArrayEelemen(Element soapElement) {
	boolean isArray = false;

	if (soapElement != null) {
	    Element nextElement = getNextElement(soapElement);

	    isArray = nextElement != null && soapElement.getNodeName().equals(nextElement.getNodeName());
	}

	return isArray;
    }

    /**
     * Skips text, comment and other non-element siblings, returning null at the end of the parent.
     */
    private static Element getNextElement(Element element) {
	Node next = element.getNextSibling();
	while (next != null) {
	    if (next.getNodeType() == Node.ELEMENT_NODE) {
		return (Element) next;
	    }
	    next = next.getNextSibling();
	}

	return null;
    }

    /**
     * Matches each column name against the local names of the element's direct child elements. A
     * column that is found more than once adds a cell for each match, so a row can be longer than
     * the column array. A column that is not found gets an empty cell, which keeps the positions
     * lined up, unless it is named after an element without child elements: that is the column of
     * a simple value, whose cell is the element itself.
     */
    private static SoapGuiTableCell[] getRowCells(Element element, SoapGuiTableCell[] columns) {
	ArrayList<SoapGuiTableCell> row = new ArrayList<>();

	for (int c = 0; c < columns.length; c++) {
	    boolean columnFound = false;
	    // Only direct children are compared. Their local names are null in a tree built without
	    // namespace awareness, so no column matches there. For columns id and name and an item
	    // holding id 1, name a and name b, the row has three cells.
	    NodeList children = element.getChildNodes();
	    for (int i = 0; i < children.getLength(); i++) {
		Node child = children.item(i);
		if (child.getNodeType() == Node.ELEMENT_NODE) {
		    if (columns[c].getContent().equals(child.getLocalName())) {
			SoapGuiTableCell rowCell = getChildCell((Element) child);
			LOG.debug("RowText :{}", rowCell);
			row.add(rowCell);
			columnFound = true;
		    }
		}
	    }
	    if (!columnFound) {
		// getElementsByTagName with the wildcard counts all descendant elements, so this holds
		// only for a leaf element whose local name is the column name.
		boolean simpleValue = columns[c].getContent().equals(element.getLocalName())
			&& element.getElementsByTagName("*").getLength() == 0;
		SoapGuiTableCell rowCell = simpleValue ? getChildCell(element) : new SoapGuiTableCell(null, null, null);
		LOG.debug("RowText :{}", rowCell);
		row.add(rowCell);
	    }
	}

	return row.toArray(new SoapGuiTableCell[row.size()]);
    }

    private static SoapGuiTableCell getChildCell(Element element) {
	// Text content joins all descendant text, so a structured element yields its concatenated
	// values.
	String childContent = element.getTextContent();

	if (childContent == null) {
	    return null;
	}

	String xmlText = null;
	// More than one child node means mixed or nested content, which is kept as serialized XML.
	// getDocument normalizes the tree, which merges adjacent text nodes so that plain text is not
	// counted as several nodes.
	if (element.getChildNodes().getLength() > 1) {
	    xmlText = getXmlText(element);
	}

	// Removes only newlines and spaces; tabs and other whitespace are kept.
	String plainText = childContent.replaceAll("[\\n\\ ]", "");
	if (plainText.length() > MAX_TABLE_COLUMN_LENGTH) {
	    // Serialized XML, when present, stays the detail text; otherwise the untruncated plain
	    // text is kept there before the shown text is cut.
	    if (xmlText == null) {
		xmlText = plainText;
	    }
	    plainText = plainText.substring(0, MAX_TABLE_COLUMN_LENGTH);
	}

	return new SoapGuiTableCell(plainText, xmlText, element);
    }

    public static String getXmlText(Element element) {
	try {
	    // If getTransformer returned null, the resulting exception is caught below and null is
	    // returned.
	    Transformer transformer = getTransformer();
	    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

	    StringWriter stringWriter = new StringWriter();

	    transformer.transform(new DOMSource(element), new StreamResult(stringWriter));

	    return stringWriter.toString();
	} catch (Exception e) {
	    LOG.error(e.getMessage());
	    LOG.trace(e.getMessage(), e);
	}

	return null;
    }

    /**
     * Every caller gets a new transformer with indentation on and a two-space indent through the
     * processor-specific indent-amount property. On a configuration error it logs and returns
     * null.
     */
    public static Transformer getTransformer() {
	TransformerFactory tFactory = TransformerFactory.newInstance();

	Transformer transformer = null;
	try {
	    transformer = tFactory.newTransformer();
	    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
	} catch (TransformerConfigurationException e) {
	    LOG.error(e.getMessage());
	    LOG.trace(e.getMessage(), e);
	}
	return transformer;
    }

    /**
     * Serializes the message to bytes, reparses them into a DOM without namespace awareness and
     * reprints them indented. A null message, or any failure during these steps, gives null.
     */
    public static String getFormatted(SOAPMessage request) {
	if (request != null) {
	    try {
		ByteArrayOutputStream requestStream = new ByteArrayOutputStream();
		request.writeTo(requestStream);
		requestStream.flush();

		StringWriter result = new StringWriter();

		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// SOAP messages never carry a DTD; rejecting it blocks external entities
		docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(requestStream.toByteArray())));

		DOMSource source = new DOMSource(doc);
		Transformer transformer = getTransformer();
		transformer.transform(source, new StreamResult(result));

		return result.toString();
	    } catch (Exception e) {
		LOG.error(e.getMessage());
		LOG.trace(e.getMessage(), e);
	    }
	} else {
	    LOG.debug("NULL SOAPMessage");
	}
	return null;
    }

    public static void logFormatted(SOAPMessage request) {
	String message = getFormatted(request);
	if (message != null) {
	    // Printed only at trace level, after a newline so the XML starts on its own line.
	    LOG.trace("\n" + message);
	}
    }

    /**
     * The message is written out and reparsed namespace-aware, so the QName and local-name lookups
     * above work on the result. Normalizing merges adjacent text nodes. Returns null on a null
     * message or any failure.
     */
    public static Document getDocument(SOAPMessage request) {
	if (request != null) {
	    try {
		ByteArrayOutputStream requestStream = new ByteArrayOutputStream();
		request.writeTo(requestStream);
		requestStream.flush();

		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setNamespaceAware(true);
		// SOAP messages never carry a DTD; rejecting it blocks external entities
		docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(requestStream.toByteArray())));
		doc.normalize();
		return doc;
	    } catch (Exception e) {
		e.printStackTrace();
		LOG.error(e.getMessage());
	    }
	} else {
	    LOG.debug("NULL SOAPMessage");
	}
	return null;
    }

    /**
     * Writes to standard output, not to the logger, with the same indentation settings as
     * getTransformer.
     */
    public static void logFormatted(Document doc) {
	if (doc != null) {
	    try {
		DOMSource source = new DOMSource(doc);
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		transformer.transform(source, new StreamResult(System.out));
	    } catch (Exception e) {
		e.printStackTrace();
		LOG.error(e.getMessage());
	    }
	} else {
	    LOG.debug("NULL SOAPMessage");
	}
    }


    /**
     * Serializes any Source without an XML declaration or indentation and decodes the bytes as
     * UTF-8. A TransformerException, configuration errors included, gives null.
     */
    public static String sourceToXMLString(Source result) {
   	   String xmlResult = null;
   	   try {
   	      TransformerFactory factory = TransformerFactory.newInstance();
   	      Transformer transformer = factory.newTransformer();
   	      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
   	      transformer.setOutputProperty(OutputKeys.METHOD, "xml");
   	      ByteArrayOutputStream out = new ByteArrayOutputStream();
   	      StreamResult streamResult = new StreamResult();
   	      streamResult.setOutputStream(out);
   	      transformer.transform(result, streamResult);
   	      xmlResult = out.toString(StandardCharsets.UTF_8);
   	   } catch (TransformerException e) {
   			e.printStackTrace();
   	   }
   	   return xmlResult;
   	}
   	
    /**
     * Repeats c len times, so a character of '-' with 3 gives "---". A zero or negative len gives
     * an empty string.
     */
    public static String getString(char c, int len) {
	String ret = "";
	for (int i = 0; i < len; i++) {
	    ret += c;
	}
	return ret;
    }
}
