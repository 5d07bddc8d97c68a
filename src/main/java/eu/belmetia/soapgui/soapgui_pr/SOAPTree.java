/*
 * An Eclipse view that shows a DOM Element as a fully expanded tree. The content provider returns
 * the input element as the single root. For any node it gives that node's attributes followed by
 * its element children, skipping text, comment and other node kinds; hasChildren just asks for
 * those children. The label provider prefixes attribute names with "@" and element names with
 * "Element". It picks icons by object type, so DOM nodes fall through to the workbench's shared
 * element image.
 */
package eu.belmetia.soapgui.soapgui_pr;

import eu.belmetia.soapgui.endpoint.MockOperation;
import eu.belmetia.soapgui.endpoint.MockResponse;
import eu.belmetia.soapgui.endpoint.MockService;
import eu.belmetia.soapgui.graphics.Graphics;
import eu.belmetia.soapgui.soap.Projects;
import eu.belmetia.soapgui.wsdl.Binding;
import eu.belmetia.soapgui.wsdl.Operation;
import eu.belmetia.soapgui.wsdl.Request;
import eu.belmetia.soapgui.wsdl.Service;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SOAPTree extends ViewPart {
	/**
	 * The logger is named after SOAPDialog's class, so these messages appear under that name.
	 */
	private static Logger LOG = LoggerFactory.getLogger(SOAPDialog.class);
	private TreeViewer treeViewer;
	private Element element;
	
    public SOAPTree( Element element) {
    	this.element = element;
    }
	
    @Override
    public void createPartControl(Composite parent) {
 		treeViewer = new TreeViewer(parent);
 		
 		treeViewer.setContentProvider(new SOAPContentProvider());
 		treeViewer.setLabelProvider(new SOAPLabelProvider());
 		// The input element is passed to getElements, which shows it as the root.
 		treeViewer.setInput(element);
 		// Expanding everything makes the viewer call getChildren on every level, so the whole
 		// document is walked when the view is created.
 		treeViewer.expandAll();
    }
    
    @Override
    public void setFocus() {
        treeViewer.getControl().setFocus();
    }

	
	/**
	 * Content provider for the DOM tree: attributes and child elements of a node.
	 */
	class SOAPContentProvider implements IStructuredContentProvider, ITreeContentProvider
	{
		/**
		 * Strings yield no children. For <a x="1"><b/>text</a> the result is [x attribute, b]; the
		 * text node is dropped because only ELEMENT_NODE children pass the filter.
		 */
		public Object[] getChildren(Object parentElement) {
			ArrayList<Node> ch = new ArrayList<Node>();
			if( !(parentElement instanceof String)) {
				// DOM returns null attributes for non-element nodes such as Attr. An Attr's own
				// children are text nodes, which the filter below drops, so attributes are always
				// leaves.
				NamedNodeMap atrs = ((Node) parentElement).getAttributes();
				if( atrs != null) {
					for(int i=0; i< atrs.getLength(); i++)
						ch.add(atrs.item(i));
				}
				NodeList nl = ((Node) parentElement).getChildNodes();
				for( int i=0; i< nl.getLength(); i++)
				{
					if( nl.item(i).getNodeType() != Node.ELEMENT_NODE) 
						continue;
					ch.add( nl.item(i));
					// getTextContent includes all descendant text, so each debug line can carry an
					// entire subtree's text.
					LOG.debug("Add element :'{}'",  nl.item(i).getTextContent());
				}
			}
			return ch.toArray();
		}
		
		public Object getParent(Object element)
		{
			// For an Attr, DOM gives a null parent here; its element is reachable only through
			// getOwnerElement.
			return ((Node) element).getParentNode();
		}
		
		/**
		 * The input element is the single root node; its children come from getChildren.
		 */
		public Object [] getElements(Object prop_name)
		{
			return new Object[]{prop_name};
		}
		
		public boolean hasChildren(Object element)
		{
			// Builds the full child array just to test whether it is empty.
			if( getChildren(element).length > 0)
				return true;
			return false;
		}
		
		public void dispose(){}
		public void inputChanged(Viewer v, Object old_input, Object new_input){}
	}
	
	/**
	 * Label provider for the DOM tree.
	 */
	static class SOAPLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		public String getColumnText(Object element, int index)
		{
			if( element instanceof Attr)
				return "@" + ((Attr) element).getNodeName();

			// No separator is added, so an element named "b" is labelled "Elementb".
			return "Element" + ((Node) element).getNodeName();
		}
		
		public Image getColumnImage(Object obj, int index)
		{
			// The column index is ignored; every column gets the same image.
			return getImage(obj);
		}
		/**
		 * The bundled icons are shared (Graphics.getIcon); DOM nodes match none of the types and
		 * get the shared element icon.
		 */
		public Image getImage(Object obj)
		{
			if( obj instanceof String)
	    		return  Graphics.getIcon("icons/projects.gif");
			if( obj instanceof Projects.Project)
				return Graphics.getIcon("icons/wsdl.gif");
			if( obj instanceof MockService)
				return Graphics.getIcon("icons/mock.gif");
			if( obj instanceof MockResponse)
				return Graphics.getIcon("icons/response.gif");
			if( obj instanceof MockOperation)
				return Graphics.getIcon("icons/operation.gif");
			if( obj instanceof Service)
				return Graphics.getIcon("icons/service.gif");
			if( obj instanceof Binding)
				return Graphics.getIcon("icons/binding.gif");
			if( obj instanceof Operation)
				return Graphics.getIcon("icons/operation.gif");
			if( obj instanceof Request)
				return Graphics.getIcon("icons/request.gif");
			
						
			// Fallback for anything not matched above, which includes every DOM node this tree
			// shows.
			return PlatformUI.getWorkbench().getSharedImages().getImage(
						ISharedImages.IMG_OBJ_ELEMENT);
		}
	}
	
}
