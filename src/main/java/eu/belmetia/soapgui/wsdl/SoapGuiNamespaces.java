/*
 * Assigns short, unique prefixes to the namespaces found in a WsdlObject tree, keyed by namespace
 * URI. readNamespaces walks the tree depth-first over type QNames, skipping the XML Schema
 * namespace and URIs already mapped, and the map then answers lookups in both directions.
 */
package eu.belmetia.soapgui.wsdl;

import java.util.HashMap;
import java.util.Set;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapGuiNamespaces {

	private static Logger logger = LoggerFactory.getLogger(SoapGuiNamespaces.class);

	private HashMap<String, String> namespaces = new HashMap<String, String>();

	/**
	 * Uses getChildren, which for parameter parts can trigger the lazy child lookup.
	 */
	public void readNamespaces(WsdlObject wsdlObject) {
		if (wsdlObject == null) {
			return;
		}
		QName qname = wsdlObject.getTypeQName();
		if (qname != null && namespaces.get(qname.getNamespaceURI()) == null
				&& !"http://www.w3.org/2001/XMLSchema".equals(qname.getNamespaceURI())) {
			String prefix = getUniquePref(qname.getNamespaceURI());
			namespaces.put(qname.getNamespaceURI(), prefix);
			logger.debug("Add ns {} : {}", prefix, qname.getNamespaceURI());
		}
		if (wsdlObject.getChildren() == null) {
			return;
		}
		for (WsdlObject child : wsdlObject.getChildren()) {
			readNamespaces(child);
		}
	}

	/**
	 * A taken prefix gets a counter appended: if ord is used, ord1, then ord2, and so on are
	 * tried.
	 */
	private String getUniquePref(String namespaceURI) {
		String ret = getPref(namespaceURI);
		if (!existPrefix(ret)) {
			return ret;
		}
		int i = 1;
		while (true) {
			String retIndex = ret + i;
			if (!existPrefix(retIndex)) {
				return retIndex;
			}
			i++;
		}
	}

	private boolean existPrefix(String prefix) {
		for (String uri : namespaces.keySet()) {
			if (namespaces.get(uri).equals(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Splits the URI on runs of non-alphanumeric characters and takes the lowercased first three
	 * letters of the last word. If that word is com, eu, org or net, the second word is used
	 * instead, so words http, shop, com give sho. Any exception gives ns.
	 */
	private String getPref(String namespaceURI) {
		try {
			String[] words = namespaceURI.split("([^a-zA-Z0-9]+)", 0);
			if (words.length <= 0) {
				return "ns";
			}
			String lastWord;
			if ("com".equals(words[words.length - 1]) || "eu".equals(words[words.length - 1])
					|| "org".equals(words[words.length - 1])
					|| "net".equals(words[words.length - 1])) {
				lastWord = words[1];
			} else {
				lastWord = words[words.length - 1];
			}
			return lastWord.substring(0, Math.min(3, lastWord.length())).toLowerCase();
		} catch (Throwable e) {
			return "ns";
		}
	}

	/**
	 * Returns an empty string, not null, for an unmapped namespace.
	 */
	public String getPrefix(String namespaceURI) {
		String ret = namespaces.get(namespaceURI);
		if (ret == null) {
			return "";
		}
		return ret;
	}

	public HashMap<String, String> getMap() {
		return namespaces;
	}

	/**
	 * Reverse lookup by scanning every entry; null when no URI has this prefix.
	 */
	public String getNamespaceURI(String prefix) {
		Set<String> URIs = getMap().keySet();
		for (String URI : URIs)
			if (getMap().get(URI).equals(prefix)) {
				return URI;
			}
		return null;
	}
}
