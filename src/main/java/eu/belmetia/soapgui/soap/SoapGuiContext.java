/*
 * Loads a WSDL once and turns its services, ports, operations and schema types into GUI model
 * objects (Service, Binding, Operation, ParameterPart), each of which is given this context so it
 * can ask for its own children. init must run before any other lookup, because it creates the
 * parser, iterator, mapper and schema collector that the other methods read. The schema collector
 * and the binding style are shared state read by getParameters and getParameterParts. Parameter
 * trees are built by resolving a QName to a schema type and then walking its content model through
 * extensions, restrictions, lists, sequences and choices.
 */
package eu.belmetia.soapgui.soap;

import com.sun.xml.ws.api.model.wsdl.WSDLBoundOperation;
import com.sun.xml.ws.api.model.wsdl.WSDLDescriptorKind;
import com.sun.xml.ws.api.model.wsdl.WSDLInput;
import com.sun.xml.ws.api.model.wsdl.WSDLModel;
import com.sun.xml.ws.api.model.wsdl.WSDLOperation;
import com.sun.xml.ws.api.model.wsdl.WSDLOutput;
import com.sun.xml.ws.api.model.wsdl.WSDLPart;
import com.sun.xml.ws.api.model.wsdl.WSDLPartDescriptor;
import com.sun.xml.ws.api.model.wsdl.WSDLPort;
import com.sun.xml.ws.model.wsdl.WSDLPortImpl;
import com.sun.xml.ws.model.wsdl.WSDLServiceImpl;

import eu.belmetia.soapgui.conf.MapParser;
import eu.belmetia.soapgui.wsdl.Binding;
import eu.belmetia.soapgui.wsdl.Operation;
import eu.belmetia.soapgui.wsdl.ParameterPart;
import eu.belmetia.soapgui.wsdl.Service;
import eu.belmetia.soapgui.wsdl.WSDLIterator;
import eu.belmetia.soapgui.wsdl.WsdlObject;
import eu.belmetia.soapgui.xsd.SchemaCollector;
import eu.belmetia.soapgui.xsd.XmlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.jws.soap.SOAPBinding;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.apache.ws.commons.schema.XmlSchemaChoice;
import org.apache.ws.commons.schema.XmlSchemaComplexContentExtension;
import org.apache.ws.commons.schema.XmlSchemaComplexContentRestriction;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaContentModel;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaObject;
import org.apache.ws.commons.schema.XmlSchemaObjectCollection;
import org.apache.ws.commons.schema.XmlSchemaParticle;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeList;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeRestriction;
import org.apache.ws.commons.schema.XmlSchemaType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapGuiContext {
	
	private static Logger LOG = LoggerFactory.getLogger(SoapGuiContext.class);

	private String wsdlURL;
	private String mapperFileName;
	private WSDLIterator iterator;
	private XmlParser xmlParser;
	private MapParser mapper;
	private SchemaCollector schemaCollector;
	/**
	 * Binding style used by getParameters: DOCUMENT treats parts as global elements, and any other
	 * value, including null, takes the RPC branch and treats parts as types.
	 */
	private SOAPBinding.Style style;

	public SoapGuiContext(String wsdlURL){
		this.wsdlURL = wsdlURL;
		// Default mapping file; setMapperFileName must be called before init to load a different
		// one.
		this.mapperFileName = "ModelMapper.xml";
	}
	
	public SOAPBinding.Style getStyle() {
		return style;
	}

	public void setStyle(SOAPBinding.Style style) {
		this.style = style;
	}	
	
	public String getWsdlURL() {
		return wsdlURL;
	}

	public void setWsdlURL(String wsdlURL) {
		this.wsdlURL = wsdlURL;
	}

	public String getMapperFileName() {
		return mapperFileName;
	}

	public void setMapperFileName(String mapperFileName) {
		this.mapperFileName = mapperFileName;
	}
	
	/**
	 * The schema collector is created before the XmlParser that is handed this context. The WSDL
	 * iterator parses the same URL afterwards. The mapper is loaded last; getGuiType depends on
	 * it.
	 */
	public void init() throws Exception{
		LOG.debug("SoapGuiContext :"+ wsdlURL);
		schemaCollector = new SchemaCollector();
		xmlParser = new XmlParser(this);
		xmlParser.setUrl(wsdlURL);
		xmlParser.parse();
		
		iterator = new WSDLIterator();
		iterator.setWsdlURL(wsdlURL);
		iterator.parse(this);
		
		
		mapper = new MapParser(mapperFileName);
		mapper.parse();
		
	}

	public HashMap<String, String> getDefinitionNamespaces() {
		return xmlParser.getDefinitionNamespaces();
	}

	/**
	 * Each call builds fresh Service wrappers, one per service the iterator reports, with no
	 * project; the overload below attaches one.
	 */
	public Service[] getServices(){
		ArrayList<Service> guiServices = new ArrayList<Service>();
		for (WSDLServiceImpl service : iterator.getServices()) {
			guiServices.add(new Service(service, null, this));
		}
		return guiServices.toArray(new Service[guiServices.size()]);
	}

	public Service[] getServices(Projects.Project project){
		ArrayList<Service> guiServices = new ArrayList<Service>();
		for (WSDLServiceImpl service : iterator.getServices()) {
			guiServices.add(new Service(service, project, this));
		}
		return guiServices.toArray(new Service[guiServices.size()]);
	}
	
	
	/**
	 * Wraps each port that the iterator lists for the service's underlying model as a Binding tied
	 * to that service.
	 */
	public Binding[] getBindings(Service service){
		ArrayList<Binding> bindings = new ArrayList<Binding>();
		for (WSDLPortImpl port : iterator.getBindings(service.getServiceImpl())) {
			bindings.add(new Binding(port, service, this));
		}
		return bindings.toArray(new Binding[bindings.size()]);
	}
	
	/**
	 * One Operation per bound operation of the binding's port, kept in the iterator's order.
	 */
	public Operation[] getOperations(Binding binding) {
		ArrayList<Operation> guiOperations = new ArrayList<Operation>();
		for (WSDLBoundOperation operation : iterator.getOperations(binding.getPort())) {
			guiOperations.add(new Operation(operation, binding, this));
		}
		return guiOperations.toArray(new Operation[guiOperations.size()]);
	}	
	
	public WSDLInput getInput(WSDLOperation operation){
		return iterator.getInput(operation);
	}

	public WSDLOutput getOutput(WSDLOperation operation){
		return iterator.getOutput(operation);
	}
	
	public ParameterPart[] getInputParameters(WSDLInput input){
		// The message's parts are cast to ArrayList, so they must be supplied as one; the output
		// side below does the same.
		ArrayList<WSDLPart> parts = (ArrayList<WSDLPart>)input.getMessage().parts();
		return getParameters(parts);		
	}
	
	/**
	 * Builds one top-level ParameterPart per message part, in order. The style must already be
	 * set, because a null style falls into the RPC branch.
	 */
	public ParameterPart[] getParameters(ArrayList<WSDLPart> parts){
		ArrayList<ParameterPart> parameterParts = new ArrayList<ParameterPart>();
		for (WSDLPart part : parts) {
			WSDLPartDescriptor partDesc= part.getDescriptor();
			WSDLDescriptorKind desc = part.getDescriptor().type();
			LOG.debug("desc :{}, {}", partDesc, desc);
			XmlSchemaElement schemaElement = null;
			if(getStyle()== SOAPBinding.Style.DOCUMENT){
				LOG.debug("Document style");
				// Document style: the part descriptor names a global element, which is looked up
				// and wrapped as it is.
				schemaElement = getSchemaCollector().getElementByQName(partDesc.name());			
				ParameterPart parameterPart = new ParameterPart(schemaElement, true, null, this, null);
				parameterParts.add(parameterPart);
			}else{
				//RPC
				LOG.debug("RPC style");
				XmlSchemaType  schemaType = null;
				// RPC style: the descriptor names a type, so a synthetic element is built that
				// carries the part's name and that type, giving both styles the same element-based
				// ParameterPart.
				schemaType = getSchemaCollector().getTypeByQName(partDesc.name());
				schemaElement = new XmlSchemaElement();
				schemaElement.setSchemaType(schemaType);
				schemaElement.setQName(partDesc.name());
				schemaElement.setSchemaTypeName(partDesc.name());
				schemaElement.setName(part.getName());
				ParameterPart parameterPart = new ParameterPart(schemaElement, false, null, this, null);
				parameterParts.add(parameterPart);
			}
		}
		return parameterParts.toArray(new ParameterPart[parameterParts.size()]);		
	}
	
	public ParameterPart[] getOutputParameters(WSDLOutput output) {
		ArrayList<WSDLPart> parts = (ArrayList<WSDLPart>) output.getMessage().parts();
		return getParameters(parts);	
	}
	
	/*
	 * @param parent parent is a basic Object or Complex Type
	 * In case of basic Type parent is an ParameterPart
	 * In case of Complex type parent is an WsdlObject
	 */
	public ParameterPart[] getParameterParts(QName qname, WsdlObject parent) {
		// A null name gives null, not an empty array.
		if(qname == null){
			return null;
		}
		// The name is tried as a type first. If no type matches, it is tried as a global element
		// and that element's schema type is used. If neither matches, the result is null.
		XmlSchemaType schemaType = schemaCollector.getTypeByQName(qname);
		if(schemaType ==null){
			XmlSchemaElement schemaElement = schemaCollector.getElementByQName(qname);
			if(schemaElement == null){
				return null;
			}
			LOG.debug("SchemaElement :{}", schemaElement.getQName());
			schemaType = schemaElement.getSchemaType();
		}
		return  getParameterParts(schemaType, parent);
	}

	/**
	 * Returns the child parts of a schema type. A complex type gives its base type's parts
	 * followed by its own particle's parts. A simple-type restriction gives one synthetic leaf, or
	 * null when the parent part is rewritten instead. A list gives its item type's parts. Any
	 * other type gives an empty array, and several paths return null, so callers must handle both.
	 */
	public ParameterPart[] getParameterParts(XmlSchemaType schemaType, WsdlObject parent) {
		ArrayList<ParameterPart> parameters = new ArrayList<ParameterPart>();
		
		/*
		 * XmlSchemaType schemaType contains another XMLSchemaType
		 */
		if( schemaType instanceof XmlSchemaComplexType){
			XmlSchemaComplexType complexType = (XmlSchemaComplexType)schemaType;
			XmlSchemaParticle particle = null;
			if(complexType.getContentModel()!=null){
				XmlSchemaContentModel contentModel = complexType.getContentModel();
				//ComplexContent
				if(contentModel.getContent() instanceof XmlSchemaComplexContentExtension){
					XmlSchemaComplexContentExtension xmlSchemaComplexContentExtension = (XmlSchemaComplexContentExtension)contentModel.getContent();
					// Extension: the base type's parts are resolved recursively by QName and
					// placed first. If the extension adds no particle of its own, the base parts
					// alone are returned.
					ParameterPart[] baseParameter = getParameterParts(xmlSchemaComplexContentExtension.getBaseTypeName(), parent);
					particle = xmlSchemaComplexContentExtension.getParticle();
					if(baseParameter!=null){
						for (int i = 0; i < baseParameter.length; i++) {
							parameters.add(baseParameter[i]);
						}
						LOG.debug("base added :{}", baseParameter.length);
						if(particle == null){
							return baseParameter;
						}					
					}else {
						// parent.getName() is called here, so parent must be non-null whenever the
						// base cannot be resolved.
						LOG.debug("base is null :{}", parent.getName());
					}
				}else if(contentModel.getContent() instanceof XmlSchemaComplexContentRestriction){
					XmlSchemaComplexContentRestriction xmlSchemaComplexContentRestriction = (XmlSchemaComplexContentRestriction)contentModel.getContent();
					// A complex-content restriction is treated as its base type; the restricting
					// particle is not read.
					return getParameterParts(xmlSchemaComplexContentRestriction.getBaseTypeName(), parent);
				}			
			}else{
				particle = complexType.getParticle();
			}
			// A complex type with no particle gives null rather than an empty array.
			if(particle == null){
				return null;
			}
			addParticle(parent, parameters, particle);
		}else if(schemaType instanceof XmlSchemaSimpleType){
			XmlSchemaSimpleType simpleType = (XmlSchemaSimpleType)schemaType;
			if(simpleType.getContent()!=null && simpleType.getContent() instanceof XmlSchemaSimpleTypeRestriction){
				XmlSchemaSimpleTypeRestriction xmlSchemaSimpleTypeRestriction = (XmlSchemaSimpleTypeRestriction)simpleType.getContent();
				// Simple-type restriction: a synthetic element named after the parent and typed by
				// the restriction's base type stands in for the restricted type.
				XmlSchemaElement schemaElement = new XmlSchemaElement();
				schemaElement.setQName(xmlSchemaSimpleTypeRestriction.getBaseTypeName());
				schemaElement.setName(parent.getName());
				schemaElement.setSchemaTypeName(xmlSchemaSimpleTypeRestriction.getBaseTypeName());
				schemaElement.setAnnotation(schemaType.getAnnotation());
				if( schemaElement.getSchemaType()!=null && schemaElement.getSchemaType().getBaseSchemaType()!=null){
					LOG.debug("BasisType :{}", schemaElement.getSchemaType().getBaseSchemaType());
				}
				// When the parent is itself a ParameterPart, it is rewritten in place. It keeps
				// its own minOccurs and maxOccurs, its previous element is saved as the original,
				// and the restriction is attached to it.
				if(parent instanceof ParameterPart){
					ParameterPart parentParameter = (ParameterPart)parent;
					schemaElement.setMinOccurs(parentParameter.getMinOccurs());
					schemaElement.setMaxOccurs(parentParameter.getMaxOccurs());
					parentParameter.setOriginalSchemaElement(parentParameter.getSchemaElement());
					parentParameter.setSchemaElement(schemaElement);
					parentParameter.setXmlSchemaSimpleTypeRestriction(xmlSchemaSimpleTypeRestriction);
					return null; //Dont add anything; just change the parent
				}else{
					// Otherwise the restricted value becomes a new child part that carries the
					// restriction.
					ParameterPart part = new ParameterPart(schemaElement, false, parent, this, xmlSchemaSimpleTypeRestriction);
					parameters.add(part);
				}
			}else if(simpleType.getContent()!=null && simpleType.getContent() instanceof XmlSchemaSimpleTypeList){
				LOG.debug("list ???", simpleType.getDataType());
				XmlSchemaSimpleTypeList xmlSchemaSimpleTypeList = (XmlSchemaSimpleTypeList)simpleType.getContent();
				// List: the result is the parts of its item type, computed by this same method.
				return getParameterParts(xmlSchemaSimpleTypeList.getItemType(), parent);
			}
		}
		return parameters.toArray(new ParameterPart[parameters.size()]);
	}

	/**
	 * A top-level sequence adds its items directly. A top-level choice becomes one synthetic
	 * xs:choice part whose children are the alternatives. Any other particle, xs:all included,
	 * adds nothing.
	 */
	private void addParticle(WsdlObject parent,ArrayList<ParameterPart> parameters, XmlSchemaParticle particle) {
		LOG.debug("::{}", particle.getMaxOccurs());
		if(particle instanceof XmlSchemaSequence){
			XmlSchemaSequence sequence = (XmlSchemaSequence)particle;
			LOG.debug("::{}", particle);
			XmlSchemaObjectCollection els = sequence.getItems();
			addChilds(els, parameters, parent);
		}else if(particle instanceof XmlSchemaChoice){
			XmlSchemaChoice schemaChoice = (XmlSchemaChoice)particle;
			XmlSchemaElement choiceElement = new XmlSchemaElement();
			choiceElement.setQName(new QName("http://www.w3.org/2001/XMLSchema", "choice"));
			// The alternatives are created with the real parent, not choicePart, as their parent
			// object.
			ParameterPart choicePart = new ParameterPart(choiceElement, false, parent, this, null);
			ArrayList<ParameterPart> children = new ArrayList<ParameterPart>();
			addChilds(schemaChoice.getItems(), children, parent);
			
			choicePart.setChildren(children);
			choicePart.setChoice(true);
			parameters.add(choicePart);
			LOG.debug("so is :{}", schemaChoice);		
		}else{
			LOG.debug("so is :");
		}
	}

	/**
	 * Walks a collection of schema items. Elements are added as parts, nested choices are wrapped
	 * in an xs:choice part, and nested sequences are flattened into the same list. Other items,
	 * such as xs:any, are only logged.
	 */
	private void addChilds(XmlSchemaObjectCollection els, ArrayList<ParameterPart> parameters, WsdlObject parent) {
		Iterator<XmlSchemaObject> elementIterator = itemIterator(els);
		while(elementIterator.hasNext()){
			XmlSchemaObject object = elementIterator.next();
			LOG.debug("::{}:", object.toString());
			if(object instanceof XmlSchemaElement){
				XmlSchemaElement element = (XmlSchemaElement)object;
				if(element.getSchemaType() instanceof XmlSchemaSimpleType){
					XmlSchemaSimpleType xmlSchemaSimpleType = (XmlSchemaSimpleType)element.getSchemaType();
					LOG.debug("xmlSchemaSimpleType :{}", xmlSchemaSimpleType.getQName());
				}

				LOG.debug("{} , type : {}", element.getName(), element.getSchemaType());
				
				ParameterPart part = new ParameterPart(element, false, parent, this, null);
				// A part whose isRecursive() returns true is logged and left out of the list.
				if(!part.isRecursive()){
					parameters.add(part);
				}else{
					LOG.info("Not added :{}", part.getQName());
				}
			}else if(object instanceof XmlSchemaChoice){
				XmlSchemaElement choiceElement = new XmlSchemaElement();
				choiceElement.setQName(new QName("http://www.w3.org/2001/XMLSchema", "choice"));
				ParameterPart choicePart = new ParameterPart(choiceElement, false, parent, this, null);
				ArrayList<ParameterPart> children = new ArrayList<ParameterPart>();
				XmlSchemaChoice choice = (XmlSchemaChoice)object;
				addChilds( choice.getItems(), children, parent);
				choicePart.setChildren(children);
				choicePart.setChoice(true);
				parameters.add(choicePart);
				LOG.debug("so is :{}", object);				
			}else if(object instanceof XmlSchemaSequence){
				XmlSchemaSequence sequence = (XmlSchemaSequence)object;
				// Flattening example: sequence(a, sequence(b, c)) yields a, b and c as siblings in
				// one list.
				addChilds(sequence.getItems(), parameters, parent);
				LOG.debug("so is :{}", object);			
			}else{
				LOG.debug("so is :{}", object);
			}
		}
	}

	public SchemaCollector getSchemaCollector() {
		return schemaCollector;
	}

	public void setSchemaCollector(SchemaCollector schemaCollector) {
		this.schemaCollector = schemaCollector;
	}	
	
	
	/**
	 * Looks up the widget class name for a type key in the mapping that init loaded.
	 */
	public String getGuiType(String qnameOfType) {
		String className = mapper.getGuiType(qnameOfType);
		LOG.debug("Search widget for :{} found {}", qnameOfType, className);
		return className;
	}

	public String getGuiType(WsdlObject wsdlObject, SOAPElement soapElement) {
		QName nameOfWsdlObject = wsdlObject.getTypeQName();
		QName nameOfSOAPElement = soapElement.getElementQName();
		
		// A widget type is given only when the object's type QName equals the SOAP element's
		// namespace and local name, whatever its prefix; otherwise null.
		if(nameOfWsdlObject.equals(nameOfSOAPElement)){
			// nameOfWsdlObject+"" uses QName.toString, so the lookup key has the form
			// {namespace}local.
			return getGuiType(nameOfWsdlObject+"");
		}
		return null;
		
	}

	@SuppressWarnings("unchecked")
	private Iterator<XmlSchemaObject> itemIterator(XmlSchemaObjectCollection els) {
		// XmlSchema's collection returns a raw iterator, which is cast unchecked to the item type
		// here.
		return els.getIterator();
	}

	/**
	 * The style is looked up by the operation's port type through the iterator and does not depend
	 * on the style field.
	 */
	public SOAPBinding.Style getStyle(WSDLOperation operation) {
		return iterator.getStyle(operation.getPortTypeName());
	}

	public WSDLModel getModel() {
		return iterator.getModel();
		
	}
	
	
	
}
