/*
 * Copies a StAX document event by event into an in-memory UTF-8 buffer through an XMLStreamWriter,
 * adjusting namespace declarations on the way. The caller creates one handler and passes the
 * reader to handleEvent at each event, in document order. Afterwards it calls getInputStream to
 * read back the copied bytes. Declarations that repeat the element's own namespace are dropped,
 * and on xsd:schema elements the context's WSDL definition namespaces are added. A tns prefix for
 * a targetNamespace is added only while no tns has been seen; that flag lives in the handler and
 * spans every element it processes.
 */
package eu.belmetia.soapgui.wsdl;

import eu.belmetia.soapgui.soap.SoapGuiContext;
import eu.belmetia.soapgui.xsd.XmlConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLStreamReaderHandler {

	private static Logger LOG = LoggerFactory
			.getLogger(XMLStreamReaderHandler.class);

	private XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();

	/**
	 * Must stay a ByteArrayOutputStream, because getInputStream casts it to that type to take the
	 * bytes.
	 */
	private OutputStream os = new ByteArrayOutputStream();

	 /**
	  * Set once a tns prefix has been declared, whether copied from the source or added from the
	  * definitions. It is never reset, so it holds for every later element this handler processes.
	  */
	 private boolean existTns;

	private StringBuilder spacer = new StringBuilder();

	private XMLStreamWriter writer;

	private SoapGuiContext context;


	/**
	 * Does one read into a buffer of 0x300000 (3,145,728) bytes and logs each byte cast to a char,
	 * so multi-byte UTF-8 characters show up as several chars. If read fails or returns -1, the
	 * loop does not run and an empty text is logged.
	 */
	public static void log(InputStream is) {

		byte[] buffer = new byte[0x300000];

		int len = 0;

		try {
			len = is.read(buffer);
		} catch (IOException e) {
			LOG.error(e.getMessage());
			LOG.debug("Error :", e);
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; i++) {
			sb.append((char) buffer[i]);
		}

		LOG.debug("**************\nErg :\n{}:*******************+", sb);
	}

	public XMLStreamReaderHandler(String encoding, String prefix, SoapGuiContext context) throws XMLStreamException {

		// The copy is always written in UTF-8, the encoding its declaration states, whatever the
		// encoding of the document it is read from.
		writer = outputFactory.createXMLStreamWriter(os, "UTF-8");
		writer.writeProcessingInstruction("xml version=\"1.0\" encoding=\"UTF-8\"");

		// Starts false so that the first targetNamespace met can get a tns declaration.
		existTns = false;
		this.context = context;

	}

	/**
	 * Handles only the reader's current event and never advances it, so the caller must call
	 * next(). Every exception is caught at the end, so a failing event can leave its output
	 * partial while copying continues.
	 */
	public void handleEvent(XMLStreamReader parser) {
		try {
			LOG.debug("Event :{}", parser.getEventType());

			switch (parser.getEventType()) {

			case XMLStreamConstants.START_ELEMENT:

				if (LOG.isDebugEnabled()) {
					LOG.debug(spacer + "START_ELEMENT: "
							+ parser.getLocalName() + ", ns count :"
							+ parser.getNamespaceCount() + ", parser uri :"
							+ parser.getName() + ", prefix :"
							+ parser.getPrefix());
				}
				// Namespace declarations bound to this URI are skipped in the loop below.
				String elementNamespaceURI = parser.getNamespaceURI();

				String targetNamespace = null;

				// The prefixed form is used only when both URI and prefix are non-null; otherwise
				// the element is written by local name alone, without a namespace.
				if (parser.getNamespaceURI() != null
						&& parser.getPrefix() != null)
					writer.writeStartElement(parser.getPrefix(),
							parser.getLocalName(), parser.getNamespaceURI());
				else
					writer.writeStartElement(parser.getLocalName());

				// Maps each prefix declared on this element to its URI. For schema elements it
				// also maps attribute names to their values. It is used only to decide which
				// definition namespaces already count as present.
				HashMap<String, String> addedNamespaces = new HashMap<String, String>();

				for (int i = 0; i < parser.getNamespaceCount(); i++) {

					// A skipped declaration is neither written nor recorded in addedNamespaces.
					if ( (parser.getNamespaceURI(i) != null) && parser.getNamespaceURI(i).equals(elementNamespaceURI)) {
						continue;
					}

					if (LOG.isDebugEnabled()) {
						LOG.debug(spacer + "  Write Namespace: "
								+ parser.getNamespacePrefix(i) + " uri: "
								+ parser.getNamespaceURI(i));
					}
					writer.writeNamespace(parser.getNamespacePrefix(i),
							parser.getNamespaceURI(i));

					addedNamespaces.put(parser.getNamespacePrefix(i), parser.getNamespaceURI(i));
					if ( (parser.getNamespacePrefix(i) != null) && parser.getNamespacePrefix(i).equals(XmlConstants.tns)) {
						existTns = true;
					}
				}

				for (int i = 0; i < parser.getAttributeCount(); i++) {
					if (LOG.isDebugEnabled()) {
						LOG.debug(spacer + "  Attribut: "
								+ parser.getAttributeLocalName(i) + " Wert: "
								+ parser.getAttributeValue(i));
					}
					// Attributes are written by local name only, so any attribute prefix or
					// namespace is not carried over.
					writer.writeAttribute(parser.getAttributeLocalName(i),
							parser.getAttributeValue(i));

					if (parser.getAttributeLocalName(i).equals(XmlConstants.targetNamespace)) {
						targetNamespace = parser.getAttributeValue(i);
					}

					// On an xsd:schema element each attribute name is also stored as a key, so a
					// definition prefix equal to an attribute name counts as already present.
					if ( (parser.getLocalName().equals(XmlConstants.schema)) && parser.getNamespaceURI().equals(XmlConstants.schemaUri) ) {
						addedNamespaces.put(parser.getAttributeLocalName(i), parser.getAttributeValue(i) );
					}

				}

				// declare the namespaces of the WSDL definitions on the schema element unless already present
				if ( (parser.getLocalName().equals(XmlConstants.schema)) && parser.getNamespaceURI().equals(XmlConstants.schemaUri) ) {
					HashMap<String, String> definitionNamespaces = context.getDefinitionNamespaces();

					for (String prefix : definitionNamespaces.keySet()) {
						// A definition prefix is skipped when this element declares it, when an
						// attribute has that name, or when it equals the element's own prefix.
						if (addedNamespaces.containsKey(prefix) || (parser.getPrefix() != null && parser.getPrefix().equals(prefix))) {
							LOG.debug(" exist Namespace : {}:{}",prefix, definitionNamespaces.get(prefix));
						} else {
							LOG.debug("Special added Namespace :{}:{}" , prefix, definitionNamespaces.get(prefix));
							writer.writeNamespace(prefix, definitionNamespaces.get(prefix) );
							// Example: the definitions declare tns=urn:a and the schema has
							// targetNamespace urn:b; tns is added as urn:a, and the check below
							// then adds no second tns.
							if (prefix.equals(XmlConstants.tns)) {
								existTns = true;
							}
						}

					}
				}

				// This step does not set existTns, so while no tns has been seen, each element
				// carrying targetNamespace gets its own tns declaration.
				if ((targetNamespace != null) && !existTns) {
					writer.writeNamespace(XmlConstants.tns, targetNamespace);
				}

				break;
			case XMLStreamConstants.END_ELEMENT:
				LOG.debug("{}END_ELEMENT: {}", spacer, parser.getLocalName());

				// A failure here is logged on its own, and the next event is still handled.
				try {
					writer.writeEndElement();
				} catch (Exception e) {

					LOG.error("Error by writeEndElement :", e);
				}

				break;
			case XMLStreamConstants.CHARACTERS:
				// Whitespace-only text is still copied, only not logged.
				if (!parser.isWhiteSpace()) {
					LOG.debug("{}  CHARACTERS: {}", spacer, parser.getText());
				}
				writer.writeCharacters(parser.getText());
				break;
			case XMLStreamConstants.START_DOCUMENT:
				LOG.debug("START_DOCUMENT: {}", parser.getVersion());
				writer.writeStartDocument(parser.getVersion());
				break;

			case XMLStreamConstants.END_DOCUMENT:
				LOG.debug("END_DOCUMENT: ");
				writer.writeEndDocument();
				// The reader is closed once the end is written, so the caller cannot use it
				// afterwards.
				parser.close();

				break;
			case XMLStreamConstants.ATTRIBUTE:

				LOG.debug("{}ATTRIBUTE: {}", spacer, parser.getAttributeValue(0));

				for (int i = 0; i < parser.getAttributeCount(); i++) {
					writer.writeAttribute(parser.getAttributeLocalName(i),
							parser.getAttributeValue(i));
				}

				break;

			case XMLStreamConstants.NAMESPACE:

				LOG.debug("NAMESPACE: {}", parser.getNamespaceURI());
				writer.writeNamespace(parser.getPrefix(),
						parser.getNamespaceURI());

				break;

			// Comments, processing instructions, CDATA, DTD and space events fall through here and
			// are not copied.
			default:

				break;

			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Flushes and closes the buffer and returns its bytes as written.
	 */
	public InputStream getInputStream() throws XMLStreamException {
		// Pushes the writer's buffered output into os before the bytes are taken.
		writer.flush();
		try {
			os.flush();
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
			// content.
			os.close();
		} catch (IOException e) {
			LOG.error("Error :", e);

		}
		byte[] buffer = ((ByteArrayOutputStream) os).toByteArray();

		// Two streams share one array: is2 is consumed by log and is is returned unread. Closing a
		// ByteArrayInputStream has no effect, so both can still be read.
		InputStream is = new ByteArrayInputStream(buffer);
		InputStream is2 = new ByteArrayInputStream(buffer);
		try {
			is.close();
			is2.close();
			log(is2);
		} catch (IOException e) {
			LOG.error("Error :", e);
		}

		return is;
	}

	/**
	 * Writes onto the element whose start tag is still open, so it is only valid right after a
	 * START_ELEMENT and before any content or child.
	 */
	public void setNamespace(String prefix, String namespaceURI) throws XMLStreamException {
		writer.writeNamespace(prefix, namespaceURI);
	}

}
