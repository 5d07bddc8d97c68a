/*
 * String constants for XML Schema, WSDL and SOAP namespace URIs, the element and attribute names
 * compared against them, and fixed values such as the tns prefix.
 */
package eu.belmetia.soapgui.xsd;

public class XmlConstants {

	/**
	 * Has the {namespace}local form that QName.toString() produces, so it can be compared with
	 * that text.
	 */
	public static final String importQName = "{http://www.w3.org/2001/XMLSchema}import";

	public static final String importLocalName = "import";

	public static final String schemaUri = "http://www.w3.org/2001/XMLSchema";

	public static final String schemaLocation = "schemaLocation";

	public static final String schemaNamespace = "namespace";

	public static final String schema = "schema";

	public static final String targetNamespace = "targetNamespace";

	public static final String attributeFormDefault = "attributeFormDefault";

	public static final String elementFormDefault = "elementFormDefault";

	public static final String unqualified = "unqualified";

	/**
	 * Compared with the elementFormDefault value in isElementFormQualified.
	 */
	public static final String qualified = "qualified";

	public static final String wsdlUri = "http://schemas.xmlsoap.org/wsdl/";

	public static final String message = "message";

	public static final String definitions = "definitions";

	/**
	 * The prefix the stream handler checks for, and declares when a targetNamespace appears.
	 */
	public static final String tns = "tns";

	/**
	 * Text values, for comparing attribute strings, not booleans.
	 */
	public static final String TRUE = "true";

	public static final String FALSE = "false";

	public static final String soap11BodyURI = "http://schemas.xmlsoap.org/soap/envelope/";

	public static final String soap12BodyURI = "http://www.w3.org/2003/05/soap-envelope";

	/**
	 * The Body local name is the same under both SOAP envelope namespaces.
	 */
	public static final String soapBody = "Body";



}
