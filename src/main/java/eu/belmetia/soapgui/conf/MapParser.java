/*
 * Loads a mapping XML resource into a DOM and turns it into a lookup from type qualified names to
 * GUI class names. parse() must run first: it reads the resource, keeps the document and then
 * calls fillMap, which fills the map that getGuiType reads. getGuiWidget also walks the kept
 * document, so calling it before parse() finds no document. Mapping entries are the direct
 * children of each top-level node and are matched by their attributes.
 */
package eu.belmetia.soapgui.conf;

import com.sun.xml.ws.model.wsdl.WSDLPartImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MapParser {
	private static Logger LOG =LoggerFactory.getLogger(MapParser.class);

	private String fileName;
	private Document document;
	/**
	 * Keyed by the qnameOfType attribute; a later entry with the same key overwrites an earlier
	 * one.
	 */
	private Map<String,String> map=new HashMap<String, String>();
	
/**
 * Creates a DOM-Parser for mappings
 * @param mapperFile is the name of the mapping file (XML) resource, resolved relative to this class
 */
	public MapParser(String mapperFile){
		this.fileName=mapperFile;
		LOG.debug("MapParser mapperFile :{}",mapperFile);		
	}
	
	/**
	 * Only logs: for each entry whose modelClass attribute equals the model's canonical class name
	 * and that also has a guiClass, it writes debug output, plus the part descriptor's namespace
	 * and local name when the model is a WSDLPartImpl.
	 */
	public void getGuiWidget(Object model) {
		String modelClassName=model.getClass().getCanonicalName();
		LOG.debug("model :{}",modelClassName);
		
		NodeList root = document.getChildNodes();
		// The document's children include the root element; only their direct children are
		// scanned, so deeper entries are never seen.
		for (int r=0; r<root.getLength();r++){
			Node maps=root.item(r);
			NodeList childs = maps.getChildNodes();
			for (int i = 0; i<childs.getLength();i++){
				Node child = childs.item(i);
				NamedNodeMap attributes = child.getAttributes();
				// Text and comment nodes have no attributes (getAttributes returns null) and are
				// skipped.
				if (attributes!=null) {
					Node modelClass = attributes.getNamedItem("modelClass");
					Node guiClass = attributes.getNamedItem("guiClass");
					if (modelClass!=null && guiClass!=null && modelClass.getNodeValue().equals(modelClassName)){
						LOG.debug("modelClass :{}, {}",modelClass.getNodeValue()
								,", guiClass :"+guiClass.getNodeValue()
								+". model :"+model+", parentGuiMap :");
						if (model instanceof WSDLPartImpl){
							WSDLPartImpl part=(WSDLPartImpl)model;
							LOG.debug("namespaceUri :{}",part.getDescriptor().name().getNamespaceURI());
							LOG.debug("getLocalPart :{}",part.getDescriptor().name().getLocalPart());
						}
					}
				}
			}
		}		
	}

	public String getGuiType(String qnameOfType){
		LOG.debug("search of qnameOfType :{}",qnameOfType); 
		String guiClass=map.get(qnameOfType);
		if (guiClass !=null){
			return guiClass;
		} else {
			return "eu.belmetia.soapgui.ui.SoapGuiGroup";
		}
	}
	
	public void fillMap(){
		NodeList root = document.getChildNodes();
		for (int r=0; r<root.getLength();r++){
			Node maps=root.item(r);
			NodeList childs = maps.getChildNodes();
			for (int i = 0; i<childs.getLength();i++){
				Node child = childs.item(i);
				NamedNodeMap attributes = child.getAttributes();
				if (attributes != null) {
					Node curQnameOfType = attributes.getNamedItem("qnameOfType");
					Node guiClass = attributes.getNamedItem("guiClass");
					// Both attributes are required; entries missing either are skipped without
					// notice.
					if (curQnameOfType != null && guiClass != null) {
						map.put(curQnameOfType.getNodeValue(), guiClass.getNodeValue());				
						LOG.debug("{} added",curQnameOfType.getNodeValue());
					}				
				}
			}
		}
	}
	
	public void parse() throws ParserConfigurationException, SAXException, IOException {
		LOG.debug("parse the mapperFile :{}",fileName);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// no external entities or DTDs
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder=dbf.newDocumentBuilder();
		dbf.setNamespaceAware(true);
		// A relative name resolves against this class's package and a leading slash against the
		// classpath root; a missing resource gives a null stream, which DocumentBuilder.parse
		// rejects.
		try (InputStream is = MapParser.class.getResourceAsStream(fileName)) {
			document=builder.parse(is);
		}
		// The map is never cleared, so parsing a second file merges its entries into the first.
		fillMap();
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
