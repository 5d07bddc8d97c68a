/*
 * Keeps a tree of settings in memory and moves it to and from XML. Values of every scalar type are
 * stored as their text in items, arrays in arrayItems and children in sections, each a
 * LinkedHashMap, so logging and saving follow insertion order. Loading parses the input into a DOM
 * and walks the root element recursively into this object, adding to its maps without clearing
 * them first. Saving builds a new DOM through toElement and writes it with an indenting
 * transformer. The typed getters parse the stored text again on each call.
 */
package eu.belmetia.soapgui.conf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A named tree of settings: String items, String[] items and child sections in insertion order.
 * It is stored in the DialogSettings XML format
 * {@code <section name><item key value/><list key><item value/></list><section .../></section>},
 * and every section it creates or loads is a SoapGuiDialogSettings.
 */
public class SoapGuiDialogSettings implements IDialogSettings {
	private static Logger logger=LoggerFactory.getLogger(SoapGuiDialogSettings.class);

	/**
	 * load and toElement both use these names, so a saved file only reads back if the two stay in
	 * step.
	 */
	private static final String TAG_SECTION="section";
	private static final String TAG_ITEM="item";
	private static final String TAG_LIST="list";
	private static final String TAG_NAME="name";
	private static final String TAG_KEY="key";
	private static final String TAG_VALUE="value";

	private String name;
	/**
	 * Numbers and booleans land here as String.valueOf text, e.g. put("w", 3) stores "3" and
	 * getInt("w") parses it back to 3.
	 */
	private final Map<String,String> items=new LinkedHashMap<String,String>();
	/**
	 * Kept apart from items, so one key can hold both a String and a String[]. A null array is
	 * saved as an empty list, which loads back as an empty array rather than null.
	 */
	private final Map<String,String[]> arrayItems=new LinkedHashMap<String,String[]>();
	/**
	 * Keyed by each child's name when it was added; a later child with the same name replaces the
	 * earlier one in place.
	 */
	private final Map<String,SoapGuiDialogSettings> sections=new LinkedHashMap<String,SoapGuiDialogSettings>();

	public SoapGuiDialogSettings(String name){
		this.name=name;
	}

	@Override
	public String getName(){
		return name;
	}

	/**
	 * A parent that already holds this section keeps it under the old name.
	 */
	public void setName(String name){
		this.name=name;
	}

	/**
	 * Creates a child section, replacing a child of the same name, and returns it.
	 */
	@Override
	public SoapGuiDialogSettings addNewSection(String sectionName){
		SoapGuiDialogSettings section=new SoapGuiDialogSettings(sectionName);
		sections.put(sectionName, section);
		return section;
	}

	/**
	 * Adds the section under its current name, replacing a child of the same name. The section
	 * must be a SoapGuiDialogSettings.
	 */
	@Override
	public void addSection(IDialogSettings section){
		// A section of another IDialogSettings type fails here with ClassCastException.
		sections.put(section.getName(), (SoapGuiDialogSettings)section);
	}

	/**
	 * Removes the child section of that name, if any.
	 */
	public void deleteSection(String sectionName){
		sections.remove(sectionName);
	}

	@Override
	public SoapGuiDialogSettings getSection(String sectionName){
		return sections.get(sectionName);
	}

	@Override
	public SoapGuiDialogSettings[] getSections(){
		// Only the array is new; its elements are the live child sections.
		return sections.values().toArray(new SoapGuiDialogSettings[sections.size()]);
	}

	/**
	 * The plain (non-array) items, read-only.
	 */
	public Map<String,String> getItems(){
		// The view is backed by the map, so later puts show through it.
		return Collections.unmodifiableMap(items);
	}

	@Override
	public String get(String key){
		return items.get(key);
	}

	@Override
	public String[] getArray(String key){
		return arrayItems.get(key);
	}

	@Override
	public boolean getBoolean(String key){
		// A missing key or any text other than "true", in any case, gives false.
		return Boolean.parseBoolean(get(key));
	}

	@Override
	public double getDouble(String key) throws NumberFormatException{
		// A missing key makes Double.parseDouble throw NullPointerException, not
		// NumberFormatException.
		return Double.parseDouble(get(key));
	}

	@Override
	public float getFloat(String key) throws NumberFormatException{
		return Float.parseFloat(get(key));
	}

	@Override
	public int getInt(String key) throws NumberFormatException{
		// A missing key or text such as "3.0" gives NumberFormatException.
		return Integer.parseInt(get(key));
	}

	@Override
	public long getLong(String key) throws NumberFormatException{
		return Long.parseLong(get(key));
	}

	@Override
	public void put(String key, String[] value){
		arrayItems.put(key, value);
	}

	@Override
	public void put(String key, double value){
		put(key, String.valueOf(value));
	}

	@Override
	public void put(String key, float value){
		put(key, String.valueOf(value));
	}

	@Override
	public void put(String key, int value){
		put(key, String.valueOf(value));
	}

	@Override
	public void put(String key, long value){
		put(key, String.valueOf(value));
	}

	@Override
	public void put(String key, String value){
		items.put(key, value);
	}

	@Override
	public void put(String key, boolean value){
		put(key, String.valueOf(value));
	}

	/**
	 * Writes the tree to the debug log, indented by indent levels.
	 */
	public void log(int indent){
		if (!logger.isDebugEnabled()){
			return;
		}
		// Two spaces per level: indent 1 puts the section name after 2 spaces and its items after
		// 4.
		char[] c=new char[indent*2];
		Arrays.fill(c, ' ');
		String tabs=new String(c);
		logger.debug("{}[{}]",tabs,name);
		for (Map.Entry<String,String> item:items.entrySet()){
			logger.debug("{}  {}={}",tabs,item.getKey(),item.getValue());
		}
		for (Map.Entry<String,String[]> item:arrayItems.entrySet()){
			logger.debug("{}  {}={}",tabs,item.getKey(),Arrays.toString(item.getValue()));
		}
		for (SoapGuiDialogSettings section:sections.values()){
			section.log(indent+1);
		}
	}

	/**
	 * Reads name, items and sections from the file into this section. A missing or unreadable file
	 * gives an IOException.
	 */
	@Override
	public void load(String fileName) throws IOException{
		// The file name becomes a file URI, so a relative name is resolved against the working
		// directory.
		load(new InputSource(new File(fileName).toURI().toString()));
	}

	@Override
	public void load(Reader reader) throws IOException{
		load(new InputSource(reader));
	}

	private void load(InputSource source) throws IOException{
		Document document;
		try {
			DocumentBuilder builder=DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// report parse errors only through the exception, not on stderr
			builder.setErrorHandler(new DefaultHandler());
			document=builder.parse(source);
		} catch (ParserConfigurationException|SAXException e) {
			// Parser errors are wrapped so that callers handle a single exception type for both
			// the file and the XML.
			throw new IOException("Can't parse settings: "+e.getMessage(), e);
		}
		load(document.getDocumentElement());
	}

	private void load(Element element){
		// The name is taken from the file and replaces the current one; an absent name attribute
		// makes it null.
		name=getAttribute(element, TAG_NAME);
		for (Node node=element.getFirstChild();node!=null;node=node.getNextSibling()){
			// Whitespace text, comments and other non-element nodes between entries are skipped.
			if (!(node instanceof Element)){
				continue;
			}
			Element child=(Element)node;
			String tag=child.getNodeName();
			if (TAG_ITEM.equals(tag)){
				// If a key appears twice, the later item wins.
				items.put(getAttribute(child, TAG_KEY), getAttribute(child, TAG_VALUE));
			} else if (TAG_LIST.equals(tag)){
				List<String> values=new ArrayList<String>();
				for (Node n=child.getFirstChild();n!=null;n=n.getNextSibling()){
					// Only item children count; an item without a value attribute adds a null
					// entry.
					if (n instanceof Element && TAG_ITEM.equals(n.getNodeName())){
						values.add(getAttribute((Element)n, TAG_VALUE));
					}
				}
				arrayItems.put(getAttribute(child, TAG_KEY), values.toArray(new String[values.size()]));
			} else if (TAG_SECTION.equals(tag)){
				// The name is only known once load has read the child, so addSection comes after
				// load and files the child under its loaded name.
				SoapGuiDialogSettings section=new SoapGuiDialogSettings(null);
				section.load(child);
				addSection(section);
			}
		}
	}

	/**
	 * An absent attribute is null, so null names, keys and values survive a round trip.
	 */
	private static String getAttribute(Element element, String attribute){
		return element.hasAttribute(attribute) ? element.getAttribute(attribute) : null;
	}

	private static void setAttribute(Element element, String attribute, String value){
		// A null value leaves the attribute out, and getAttribute turns the absent attribute back
		// into null.
		if (value!=null){
			element.setAttribute(attribute, value);
		}
	}

	@Override
	public void save(String fileName) throws IOException{
		// The file is created or truncated before writing, and try-with-resources closes the
		// stream even when saving fails.
		try (OutputStream out=new FileOutputStream(fileName)) {
			save(new StreamResult(out));
		}
	}

	@Override
	public void save(Writer writer) throws IOException{
		save(new StreamResult(writer));
		// The writer is flushed but left open, because it belongs to the caller.
		writer.flush();
	}

	private void save(Result result) throws IOException{
		try {
			Document document=DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(toElement(document));
			Transformer transformer=TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Sets two spaces per nesting level for the indented output.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource(document), result);
		} catch (ParserConfigurationException|TransformerException e) {
			// Wrapped in IOException so that callers handle failures the same way as failures in
			// load.
			throw new IOException("Can't save settings: "+e.getMessage(), e);
		}
	}

	private Element toElement(Document document){
		// Children are written as all items, then all lists, then all sections; load accepts them
		// in any order.
		Element element=document.createElement(TAG_SECTION);
		setAttribute(element, TAG_NAME, name);
		for (Map.Entry<String,String> item:items.entrySet()){
			Element itemElement=document.createElement(TAG_ITEM);
			setAttribute(itemElement, TAG_KEY, item.getKey());
			setAttribute(itemElement, TAG_VALUE, item.getValue());
			element.appendChild(itemElement);
		}
		for (Map.Entry<String,String[]> item:arrayItems.entrySet()){
			Element list=document.createElement(TAG_LIST);
			setAttribute(list, TAG_KEY, item.getKey());
			// A null array still writes an empty list element, so the key survives.
			if (item.getValue()!=null){
				for (String value:item.getValue()){
					Element itemElement=document.createElement(TAG_ITEM);
					setAttribute(itemElement, TAG_VALUE, value);
					list.appendChild(itemElement);
				}
			}
			element.appendChild(list);
		}
		for (SoapGuiDialogSettings section:sections.values()){
			// Each child builds its own subtree in the same document, so the output nests as
			// deeply as the sections do.
			element.appendChild(section.toElement(document));
		}
		return element;
	}
}
