/*
 * Models one schema element of a WSDL message as a node in a tree of parameters, built from an
 * XmlSchemaElement whose ref, if any, is resolved through the context's schema collector.
 * Construction collects enumeration values from the simple-type restriction, walks up the parent
 * chain to detect recursion, and then expands the subtree by asking each child for its own
 * children. Children are fetched once through the shared SoapGuiContext and cached, so
 * getParamerParts, getChildren and the optional-part walk all read the same list. Whether a node
 * is namespace-qualified is decided from form attributes, the operation's style and the schema's
 * element form default.
 */
package eu.belmetia.soapgui.wsdl;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.soap.SoapGuiContext;

import java.util.ArrayList;

import javax.jws.soap.SOAPBinding;
import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaEnumerationFacet;
import org.apache.ws.commons.schema.XmlSchemaForm;
import org.apache.ws.commons.schema.XmlSchemaMaxInclusiveFacet;
import org.apache.ws.commons.schema.XmlSchemaMinInclusiveFacet;
import org.apache.ws.commons.schema.XmlSchemaObject;
import org.apache.ws.commons.schema.XmlSchemaObjectCollection;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeRestriction;
import org.apache.ws.commons.schema.XmlSchemaType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;

public class ParameterPart implements WsdlObject {

	private static Logger LOG = LoggerFactory.getLogger(ParameterPart.class);

	/**
	 * Either another ParameterPart or a non-part WsdlObject; null marks a top-level part for
	 * getPath and isQualified.
	 */
	private WsdlObject parent;

	private XmlSchemaElement schemaElement;
	/**
	 * Read only by isQualified, where it replaces schemaElement for an atomic child of a top-level
	 * document-style part.
	 */
	private XmlSchemaElement originalSchemaElement;
	private SoapGuiContext context;
	private boolean elementPart;
	/**
	 * May be null; its enumeration facets fill choices and hasChoiceList.
	 */
	private XmlSchemaSimpleTypeRestriction xmlSchemaSimpleTypeRestriction;

	private boolean hasChoiceList;
	private boolean isChoice;
	private boolean isRecursive;

	private String[] choices;
	/**
	 * True once the child lookup has run, even if it found nothing, so a null result is not looked
	 * up again; setChildren also sets it.
	 */
	private boolean childrenReaded;
	private ParameterPart[] children;

	public XmlSchemaElement getOriginalSchemaElement() {
		return originalSchemaElement;
	}

	public void setOriginalSchemaElement(XmlSchemaElement originalSchemaElement) {
		this.originalSchemaElement = originalSchemaElement;
	}

	public boolean isChoice() {
		return isChoice;
	}

	public void setChoice(boolean isChoice) {
		this.isChoice = isChoice;
	}

	public ParameterPart(XmlSchemaElement schemaElement, boolean elementPart,
			WsdlObject parent, SoapGuiContext context,
			XmlSchemaSimpleTypeRestriction xmlSchemaSimpleTypeRestriction) {

		this.context = context;
		this.schemaElement = schemaElement;
		this.elementPart = elementPart;
		this.parent = parent;
		this.xmlSchemaSimpleTypeRestriction = xmlSchemaSimpleTypeRestriction;

		// A ref element has no type of its own, so the referenced global element takes its place
		// and getQName and getTypeQName then report the target.
		if (schemaElement.getRefName() != null) {
			this.schemaElement = context.getSchemaCollector().getElementByQName(
					schemaElement.getRefName());
		}

		hasChoiceList = false;
		childrenReaded = false;
		// Runs before the recursion check, so a recursive part still gets its choice list.
		checkRestrictions();
		isRecursive = false;

		// an ancestor with the same element name means a recursive type; do not descend further
		ArrayList<ParameterPart> ancestors = getAncestorsWithoutMe();
		// Ancestors are compared by element QName: for an element node whose type contains node,
		// the inner part finds the outer one, is marked recursive and returns before loading
		// children.
		for (ParameterPart part : ancestors) {
			if (part.getQName().equals(getQName())) {
				LOG.info("recusion by :{}:{}", getQName(), parent.getQName());
				isRecursive = true;
				return;
			}
		}

		if (!isRecursive) {
			readChildren();
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("ParameterPart for " + getQName() + " created, this :"
					+ this + ", schemaElement :" + schemaElement);
		}
	}

	public boolean isRecursive() {
		return isRecursive;
	}

	/**
	 * Loads this level through getParamerParts, which caches it, then asks each child to do the
	 * same, pushing the lazy lookup down the subtree.
	 */
	private void readChildren() {
		if (getParamerParts() == null) {
			return;
		}
		for (ParameterPart child : getParamerParts()) {
			child.readChildren();
		}
	}

	public XmlSchemaElement getSchemaElement() {
		return schemaElement;
	}

	/**
	 * Replacing the element neither clears the cached children nor re-runs checkRestrictions.
	 */
	public void setSchemaElement(XmlSchemaElement schemaElement) {
		LOG.debug("SchemaElement befor set :{}", getTypeQName());
		this.schemaElement = schemaElement;
		LOG.debug("SchemaElement after set :{}", getTypeQName());
	}

	public XmlSchemaSimpleTypeRestriction getXmlSchemaSimpleTypeRestriction() {
		return xmlSchemaSimpleTypeRestriction;
	}

	/**
	 * Re-runs checkRestrictions so the choice list follows the new restriction; passing null
	 * returns early there and leaves the previous choices in place.
	 */
	public void setXmlSchemaSimpleTypeRestriction(
			XmlSchemaSimpleTypeRestriction xmlSchemaSimpleTypeRestriction) {
		this.xmlSchemaSimpleTypeRestriction = xmlSchemaSimpleTypeRestriction;
		checkRestrictions();
	}

	public boolean isElementPart() {
		return elementPart;
	}

	/**
	 * A part is atomic when its type lies in the XML Schema namespace, such as xs:string; choice
	 * parts never are, and any exception gives false.
	 */
	public boolean isAtomic() {
		try {
			if (isChoice) {
				return false;
			}

			if (getTypeQName() != null
					&& getTypeQName().getNamespaceURI().equalsIgnoreCase(
							"http://www.w3.org/2001/XMLSchema")) {
				return true;
			}

			return false;
		} catch (Exception ex) {
			LOG.trace("Error :", ex);
			return false;
		}
	}

	@Override
	public WsdlObject[] getChildren() {
		return getParamerParts();
	}

	/**
	 * Lookup order is the type QName, then the element QName if that gave null, then the element's
	 * schema type if the result is still null or empty. Example: an element order of type
	 * tns:OrderType asks the context for tns:OrderType first. Returns null, never an empty array,
	 * for atomic parts, a null element or no children.
	 */
	public ParameterPart[] getParamerParts() {

		if (!isAtomic() && schemaElement != null) {
			if (!childrenReaded) {
				// Set before the lookups so a lookup that finds nothing is not repeated on later
				// calls.
				childrenReaded = true;
				this.children = context.getParameterParts(getTypeQName(), this);
				if (children == null) {
					children = context.getParameterParts(getQName(), this);
				}
				if (children == null || children.length == 0) {
					XmlSchemaType schemaType = schemaElement.getSchemaType();
					if (schemaType != null) {
						children = context.getParameterParts(schemaType, this);
					}
				}
			}

			if (children != null && children.length != 0) {
				LOG.debug("name :{}, children :{}", getName(), toString(children));
				return children;
			}
		}
		return null;
	}

	/**
	 * Returns the chain of ParameterPart ancestors, outermost first, without this part; empty when
	 * the parent is not a ParameterPart.
	 */
	public ArrayList<ParameterPart> getAncestorsWithoutMe() {
		ArrayList<ParameterPart> ret = getAncestors();
		if (ret.contains(this)) {
			ret.remove(this);
		}
		return ret;
	}

	/**
	 * The outermost part creates the list and each level appends itself on the way back, so a
	 * chain a, b, c yields [a, b, c].
	 */
	private ArrayList<ParameterPart> getAncestors() {
		ArrayList<ParameterPart> ret = null;
		if (parent instanceof ParameterPart) {
			ret = ((ParameterPart) parent).getAncestors();
		} else {
			ret = new ArrayList<ParameterPart>();
		}
		ret.add(this);

		return ret;
	}

	/**
	 * Every name is preceded by ", ", so two children id and name give ", id, name".
	 */
	private String toString(ParameterPart[] children) {
		String ret = "";
		for (ParameterPart part : children) {
			ret = ret + ", " + part.getName();
		}
		return ret;
	}

	/**
	 * Dotted path through ParameterPart parents only, e.g. order.item.id; the first non-part
	 * parent ends it.
	 */
	public String getPathName() {
		if (parent instanceof ParameterPart) {
			ParameterPart ppart = (ParameterPart) parent;
			return ppart.getPathName() + "." + getName();
		} else {
			return getName();
		}
	}

	/**
	 * Depth-first, parent before children; goes through getParamerParts, so it triggers lazy
	 * loading, and collects optional parts at any depth, including those under other optional
	 * parts.
	 */
	public void getOptionalParamerParts(ArrayList<ParameterPart> optionalParameters) {
		if (isOptional()) {
			optionalParameters.add(this);
		}
		ParameterPart[] parts = getParamerParts();
		if (parts != null) {
			for (ParameterPart part : parts) {
				part.getOptionalParamerParts(optionalParameters);
			}
		}
	}

	public ParameterPart[] getOptionalParamerParts() {
		ArrayList<ParameterPart> optionalParameters = new ArrayList<ParameterPart>();
		getOptionalParamerParts(optionalParameters);
		return optionalParameters.toArray(new ParameterPart[optionalParameters
				.size()]);
	}

	/**
	 * Gives the text "null" rather than null when there is no element.
	 */
	public String getName() {
		return schemaElement == null ? "null" : schemaElement.getName();
	}

	public WsdlObject getParent() {
		return parent;
	}

	/**
	 * An element with an anonymous type has no type name, so its own QName stands in;
	 * getParamerParts looks this value up first.
	 */
	public QName getTypeQName() {
		if (schemaElement == null) {
			return null;
		}
		if (schemaElement.getSchemaTypeName() == null) {
			return schemaElement.getQName();
		} else {
			return schemaElement.getSchemaTypeName();
		}
	}

	@Override
	public QName getQName() {
		return schemaElement != null ? schemaElement.getQName() : null;
	}

	public long getMaxOccurs() {
		return schemaElement.getMaxOccurs();
	}

	public long getMinOccurs() {
		return schemaElement.getMinOccurs();
	}

	public String getDefaultValue() {
		return schemaElement.getDefaultValue();
	}

	public boolean isNillable() {
		return schemaElement.isNillable();
	}

	public Attr[] getUnhandledAttributes() {
		return schemaElement.getUnhandledAttributes();
	}

	public long getMinOccurs4() {
		return schemaElement.getMinOccurs();
	}

	public long getMinOccurs5() {
		return schemaElement.getMinOccurs();
	}

	public long getMinOccurs6() {
		return schemaElement.getMinOccurs();
	}

	public boolean hasChoiceList() {
		return hasChoiceList;
	}

	public String[] getChoiceList() {
		return choices;
	}

	/**
	 * Only enumeration facets are collected, in facet order; range facets are passed over.
	 * Example: facets A and B give choices [A, B] and hasChoiceList true; no facets give an empty
	 * array and false. Each facet value is cast to String.
	 */
	public void checkRestrictions() {
		if (xmlSchemaSimpleTypeRestriction == null) {
			return;
		}
		ArrayList<String> enumarations = new ArrayList<String>();
		if (xmlSchemaSimpleTypeRestriction.getFacets() != null) {
			XmlSchemaObjectCollection facets = xmlSchemaSimpleTypeRestriction
					.getFacets();
			for (int i = 0; i < facets.getCount(); i++) {
				XmlSchemaObject xmlSchemaObject = facets.getItem(i);
				if (xmlSchemaObject instanceof XmlSchemaMinInclusiveFacet) {
					// range facets are not evaluated
				} else if (xmlSchemaObject instanceof XmlSchemaMaxInclusiveFacet) {
					// range facets are not evaluated
				} else if (xmlSchemaObject instanceof XmlSchemaEnumerationFacet) {
					XmlSchemaEnumerationFacet enumaration = (XmlSchemaEnumerationFacet) xmlSchemaObject;
					enumarations.add((String) enumaration.getValue());
				}
				LOG.debug("object :" + xmlSchemaObject.toString());
			}
		}
		hasChoiceList = enumarations.size() > 0;
		choices = enumarations.toArray(new String[enumarations.size()]);
	}

	/**
	 * Optional means nillable or minOccurs 0.
	 */
	@Override
	public boolean isOptional() {
		if (isNillable() || getMinOccurs() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Marks children as read so the context is not asked; an empty list makes getParamerParts
	 * return null.
	 */
	public void setChildren(ArrayList<ParameterPart> children) {
		this.children = children.toArray(new ParameterPart[children.size()]);
		this.childrenReaded = true;
	}

	/**
	 * Built from the parent's path with this name appended; a part with no parent starts a new
	 * path.
	 */
	@Override
	public PreferencePath getPath() {
		if (parent == null) {
			return new PreferencePath(getName());
		} else {
			return parent.getPath().add(getName());
		}
	}

	/**
	 * Precedence: atomic parts follow their parent part, unless that is a top-level part in
	 * document style, then an explicit form attribute, then a top-level part in document style is
	 * qualified. Otherwise the element form default of the element's namespace decides, or that of
	 * the operation's namespace when there is no element.
	 */
	public boolean isQualified(Operation operation) {

		// Starts as this part's element and may be replaced by the original element below.
		XmlSchemaElement element = schemaElement;
		if (isAtomic() && parent instanceof ParameterPart) {
			ParameterPart parentPart = (ParameterPart) parent;
			// Below a non-top-level part, or in any style other than document, an atomic part
			// takes its parent's answer, recursively up the chain.
			if (parentPart.parent != null || operation.getStyle() != SOAPBinding.Style.DOCUMENT) {
				return parentPart.isQualified(operation);
			}
			// A simple child of a global element is a local element of the schema, decided below. A
			// restricted simple type has put its base type in place of the element, which stays as
			// the original one.
			if (originalSchemaElement != null) {
				element = originalSchemaElement;
			}
		}

		// A form value other than qualified or unqualified falls through to the defaults.
		if (element != null && element.getForm() != null) {
			if (element.getForm().getValue().equals("qualified")) {
				return true;
			}
			if (element.getForm().getValue().equals("unqualified")) {
				return false;
			}
		}

		if (parent == null && operation.getStyle() == SOAPBinding.Style.DOCUMENT) {
			return true;
		}

		// Compares the element form default of the element's namespace with qualified.
		if (element != null) {
			return context.getSchemaCollector().getElementForm(
					element.getQName().getNamespaceURI()).equals(
					new XmlSchemaForm("qualified"));
		} else {
			return context.getSchemaCollector().getElementForm(
					operation.getQName().getNamespaceURI()).equals(
					new XmlSchemaForm("qualified"));
		}

	}
}
