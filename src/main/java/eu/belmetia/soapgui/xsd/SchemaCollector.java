/*
 * Wraps an XmlSchemaCollection that loads schemas from URLs, DOM elements or streams, and answers
 * type, element and elementFormDefault lookups across every schema loaded. readSchema remembers
 * each URL it read without error and skips it on a later call; the other read methods keep no such
 * record. Type lookup widens step by step, ending with a match on the local name alone.
 */
package eu.belmetia.soapgui.xsd;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.apache.ws.commons.schema.ValidationEventHandler;
import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaForm;
import org.apache.ws.commons.schema.XmlSchemaObjectTable;
import org.apache.ws.commons.schema.XmlSchemaType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class SchemaCollector {

    private static Logger logger = LoggerFactory.getLogger(SchemaCollector.class);
    private XmlSchemaCollection schemaCol;
    /**
     * URLs read without error by readSchema. A failed read is not recorded, so the same URL is
     * tried again next time.
     */
    private HashSet<String> locations;

    public SchemaCollector() {
        schemaCol = new XmlSchemaCollection();
        locations = new HashSet<String>();
    }

    public void readSchema(String locationURL) {
        logger.debug("read schema :{}", locationURL);

        // Compares the exact string, so two spellings of one URL are both loaded.
        if (locations.contains(locationURL)) {
            logger.debug("locationURL {} is already in collection", locationURL);
            return;
        }

        URL schemaURL = null;
        try {
            // A malformed URL is logged and nothing is read.
            schemaURL = new URL(locationURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            logger.error(e.getMessage());
            return;
        }

        try {
            schemaCol.read(new StreamSource(schemaURL.openStream()), null);
            logger.debug("Schema at {} succsessfull read", locationURL);
            // The URL is recorded only after the read returns, so an IOException leaves it
            // unrecorded.
            locations.add(locationURL);
        } catch (IOException e) {
        	logger.error("Error :",e);
        }
    }

    /**
     * Schemas read here are not added to locations.
     */
    public void read(Element elem) {
    	 schemaCol.read(elem);
    }


    /**
     * Tries an exact type name first, then the named type of an element with that QName, then any
     * type whose local part matches. Returns null if none fits. Example: {urn:a}Order is missing
     * but {urn:b}Order exists, so urn:b's type is returned. Anonymous element types have no type
     * name and skip the second step.
     */
    public XmlSchemaType getTypeByQName(QName qname) {
        XmlSchemaType xmlSchemaType = schemaCol.getTypeByQName(qname);

        if (xmlSchemaType != null) {
            return xmlSchemaType;
        }

        XmlSchemaElement xmlSchemaElement = getElementByQName(qname);

        if ((xmlSchemaElement != null) && (xmlSchemaElement.getSchemaTypeName() != null)) {
            xmlSchemaType = schemaCol.getTypeByQName(xmlSchemaElement.getSchemaTypeName());

            if (xmlSchemaType != null) {
                return xmlSchemaType;
            }
        }

        // fall back to a match on the local part only, ignoring the namespace
        for (XmlSchema schema : schemaCol.getXmlSchemas()) {
            XmlSchemaObjectTable schemaTab = schema.getSchemaTypes();

            Iterator<QName> schemaIterator = getTypeNames(schemaTab);

            while (schemaIterator.hasNext()) {
                QName qn = schemaIterator.next();

                // The first match wins, in the order of schemas and then of table names;
                // namespaces are ignored.
                if (qn.getLocalPart().equals(qname.getLocalPart())) {
                    return schema.getTypeByName(qn);
                }
                logger.debug("schemaType :{}", qn);
            }
        }
        // Every non-null result has already returned, so this is null.
        return xmlSchemaType;
    }

    private Iterator<QName> getTypeNames(XmlSchemaObjectTable schemaTab) {
        return schemaTab.getNames();
    }


    public XmlSchemaElement getElementByQName(QName qname) {

        return schemaCol.getElementByQName(qname);
    }

    public XmlSchema[] getXmlSchema(String systemId) {
        return schemaCol.getXmlSchema(systemId);
    }

    public XmlSchema[] getXmlSchemas() {
        return schemaCol.getXmlSchemas();
    }

    public void read(InputStream inputStream, String baseUri) {

        InputSource inputSource = new InputSource(inputStream);

        logger.debug("encoding :{}", inputSource.getEncoding());
        // Forces the byte stream to be decoded as UTF-8.
        inputSource.setEncoding("UTF-8");

        ValidationEventHandler veh = new ValidationEventHandler() {
        };

        // Set on the collection itself, so it stays for later reads and relative schema locations
        // resolve against it.
        schemaCol.setBaseUri(baseUri);
        schemaCol.read(inputSource, veh);
    }

	/**
	 * The first schema whose target namespace matches decides. A null or unmatched namespace gives
	 * false.
	 */
	public boolean isElementFormQualified(String namespaceURI) {

        for (XmlSchema xmlSchema : schemaCol.getXmlSchemas()) {

            if ((xmlSchema.getTargetNamespace() != null) && xmlSchema.getTargetNamespace().equals(namespaceURI)) {
                return xmlSchema.getElementFormDefault().getValue().equals(XmlConstants.qualified);
            }
        }
		return false;
	}

	public XmlSchemaForm getElementForm(String namespaceURI) {

        for (XmlSchema xmlSchema : schemaCol.getXmlSchemas()) {

            if ((xmlSchema.getTargetNamespace() != null) && xmlSchema.getTargetNamespace().equals(namespaceURI)) {
                return xmlSchema.getElementFormDefault();
            }
        }
		// Stands for "no schema has this target namespace".
		return new XmlSchemaForm("none");
	}
}
