package eu.belmetia.soapgui.xsd;

import eu.belmetia.soapgui.soap.SoapGuiContext;

import java.net.URL;
import java.util.HashMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Reads a WSDL as DOM before the JAX-WS parse: records the namespace declarations of the root
 * definitions element and hands every schema import with a location to the context's schema
 * collector.
 */
public class XmlParser {
	private static Logger LOG = LoggerFactory.getLogger(XmlParser.class);

	private SoapGuiContext context;
	private String url;
	/**
	 * The map is never cleared, so repeated parse calls add to it. getDefinitionNamespaces returns
	 * this same map.
	 */
	private HashMap<String, String> definitionNamespaces = new HashMap<String, String>();

	public XmlParser(SoapGuiContext context) {
		this.context = context;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Only prefixed declarations are recorded: the schema copy re-declares every recorded prefix,
	 * and a default namespace from the definitions would clash with the default namespace of an
	 * unprefixed schema element. Relative schema locations are resolved against the WSDL URL.
	 */
	public void parse() throws Exception {
		LOG.debug("parse :{}", url);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, getNamespaceURI, getLocalName and getElementsByTagNameNS
		// find nothing.
		dbf.setNamespaceAware(true);
		Document document = dbf.newDocumentBuilder().parse(url);

		Element root = document.getDocumentElement();
		// Only a definitions root records namespaces; for any other root the map stays empty.
		if (XmlConstants.wsdlUri.equals(root.getNamespaceURI()) && XmlConstants.definitions.equals(root.getLocalName())) {
			NamedNodeMap attributes = root.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Attr attr = (Attr) attributes.item(i);
				// A default declaration has no prefix and is skipped.
				if (XMLConstants.XMLNS_ATTRIBUTE.equals(attr.getPrefix())) {
					definitionNamespaces.put(attr.getLocalName(), attr.getValue());
					LOG.debug("definition namespace {}:{}", attr.getLocalName(), attr.getValue());
				}
			}
		}

		// Finds imports anywhere in the document, in document order, including those inside nested
		// schemas.
		NodeList imports = document.getElementsByTagNameNS(XmlConstants.schemaUri, XmlConstants.importLocalName);
		for (int i = 0; i < imports.getLength(); i++) {
			Element importElement = (Element) imports.item(i);
			String location = importElement.getAttribute(XmlConstants.schemaLocation);
			LOG.debug("import namespace :{}, location :{}", importElement.getAttribute(XmlConstants.schemaNamespace), location);
			// getAttribute gives "" when the attribute is absent, so imports without a location
			// are skipped.
			if (location.length() > 0) {
				// url must be absolute, or the base URL throws MalformedURLException.
				context.getSchemaCollector().readSchema(new URL(new URL(url), location).toString());
			}
		}
	}

	public HashMap<String, String> getDefinitionNamespaces() {
		return definitionNamespaces;
	}
}
