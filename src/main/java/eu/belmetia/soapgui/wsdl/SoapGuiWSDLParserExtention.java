/*
 * Hooks into the JAX-WS WSDL parser to capture the schemas of a WSDL document. For types, schema,
 * import and documentation elements it consumes the events itself: a handler is started at each
 * XML Schema schema element, receives the events until that element closes, and its collected
 * stream is then passed with the WSDL URL to the context's schema collector. The handler sits in a
 * static field, so all instances share it.
 */
package eu.belmetia.soapgui.wsdl;

import com.sun.xml.ws.api.wsdl.parser.WSDLParserExtension;

import eu.belmetia.soapgui.soap.SoapGuiContext;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapGuiWSDLParserExtention extends WSDLParserExtension {

	private static Logger LOG = LoggerFactory.getLogger(SoapGuiWSDLParserExtention.class);
	private static XMLStreamReaderHandler readerHandler;
	private SoapGuiContext context;

	public SoapGuiWSDLParserExtention(SoapGuiContext context) {
		this.context = context;
	}

	/**
	 * Returning true tells the parser the element was consumed; any other element is left to the
	 * parser. The handler is reset so none is left over from an earlier element.
	 */
	@Override
	public boolean definitionsElements(XMLStreamReader reader) {
		LOG.debug("reader.name :{}", reader.getName());
		readerHandler = null;
		if ("schema".equals(reader.getName().getLocalPart())
				|| "import".equals(reader.getName().getLocalPart())
				|| "types".equals(reader.getName().getLocalPart())
				|| "documentation".equals(reader.getName().getLocalPart())) {
			readSchemas(reader);
			return true;
		}

		return false;
	}

	private void readSchemas(XMLStreamReader reader) {
		if (reader == null) {
			return;
		}
		QName elementName = reader.getName();
		// Counts open elements with the starting element's name, so the loop ends at its matching
		// end tag; for types it runs to the closing types tag and handles the schemas inside along
		// the way.
		int depth = 0;
		try {
			do {
				switch (reader.getEventType()) {

					case XMLStreamConstants.START_ELEMENT:
						LOG.debug("START_ELEMENT :{}", reader.getName());
						QName curName = reader.getName();
						if (elementName.equals(curName))
							depth++;
						handleStartElement(reader);
						break;

					case XMLStreamConstants.END_ELEMENT:
						LOG.debug("END_ELEMENT :{}", reader.getName());
						curName = reader.getName();
						if (elementName.equals(curName))
							depth--;
						handleEndElement(reader);
						break;

					default:
						if (readerHandler != null) {
							readerHandler.handleEvent(reader);
						}
				}

				// get next event
				if (reader.hasNext() && depth > 0) {
					reader.next();
				}

			} while (XMLStreamConstants.END_DOCUMENT != reader.getEventType() && depth > 0);
		} catch (Exception e) {
			// The error ends the loop but the method returns normally, so definitionsElements
			// still reports the element as consumed.
			LOG.error("Exception elementName:{}", elementName, e);
			LOG.debug("Error :", e);
		}
	}

	private void handleStartElement(XMLStreamReader xmlr) {
		try {
			if (xmlr.getLocalName().equals("schema")
					&& xmlr.getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema")) {
				// A new handler starts at each XML Schema schema element, given the reader's
				// encoding and the element's prefix.
				readerHandler = new XMLStreamReaderHandler(xmlr.getEncoding(), xmlr.getPrefix(),
						context);
			}
			// Every start element, the schema element included, is forwarded, and its prefix and
			// namespace are recorded in the handler.
			if (readerHandler != null) {
				readerHandler.handleEvent(xmlr);
				readerHandler.setNamespace(xmlr.getPrefix(), xmlr.getNamespaceURI());
			}
		} catch (Exception e) {
			LOG.debug("Error :", e);
		}
	}

	private void handleEndElement(XMLStreamReader xmlr) {

		// Forwarded before the schema check, so the handler receives the closing schema tag before
		// its stream is read.
		if (readerHandler != null) {
			readerHandler.handleEvent(xmlr);
		}

		if (xmlr.getLocalName().equals("schema")
				&& xmlr.getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema")) {
			if (readerHandler != null) {
				try {
					context.getSchemaCollector().read(readerHandler.getInputStream(),
							context.getWsdlURL());
					// Cleared after a successful read so later events outside a schema are not
					// forwarded.
					readerHandler = null;
				} catch (XMLStreamException e) {
					LOG.error("Error :{}", xmlr.getName(), e);
					LOG.debug("Error :", e);

				}
			}
		}
	}

}
