package eu.belmetia.soapgui.wsdl;

import eu.belmetia.soapgui.conf.PreferencePath;

import javax.xml.namespace.QName;

/**
 * A node of the schema tree shown in the UI.
 */
public interface WsdlObject {
	String getName();

	WsdlObject[] getChildren();

	WsdlObject getParent();

	/**
	 * return the qname type name
	 * 
	 * @return
	 */
	QName getTypeQName();

	/**
	 * return the qname schema name
	 * 
	 * @return
	 */
	QName getQName();

	/**
	 * True for simple-type leaves, which take a text value.
	 */
	boolean isAtomic();

	boolean isOptional();

	PreferencePath getPath();
}
