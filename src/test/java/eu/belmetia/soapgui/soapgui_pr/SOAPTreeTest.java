package eu.belmetia.soapgui.soapgui_pr;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * SOAPTree shows a DOM element as a tree of its attributes and child elements; its label provider
 * needs the running workbench, so the tree is walked here through its content provider, as the
 * viewer walks it.
 */
public class SOAPTreeTest {

	@Test
	public void treeShowsTheElementWithItsAttributesAndChildren() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// The parser keeps the prefix, so the root's node name is ns:person.
		factory.setNamespaceAware(true);
		Element element = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
				"<ns:person xmlns:ns=\"urn:soamoa:person\" id=\"7\"><name>Ann</name><city>Lisbon</city></ns:person>"))).getDocumentElement();
		SOAPTree.SOAPContentProvider tree = new SOAPTree(element).new SOAPContentProvider();
		List<String> shown = new ArrayList<String>();
		for (Object root : tree.getElements(element)) {
			walk(tree, root, "", shown);
		}
		// The element comes first, then its attributes, then its child elements. The text of name
		// and city is not shown, so those two have no entries below them.
		assertEquals(Arrays.asList("ns:person", " id", " xmlns:ns", " name", " city"), shown);
	}

	private static void walk(SOAPTree.SOAPContentProvider tree, Object node, String indent, List<String> shown) {
		// Items that are not DOM nodes are added through their string form.
		shown.add(indent + (node instanceof Node ? ((Node) node).getNodeName() : node));
		if (tree.hasChildren(node)) {
			for (Object child : tree.getChildren(node)) {
				walk(tree, child, indent + " ", shown);
			}
		}
	}
}
