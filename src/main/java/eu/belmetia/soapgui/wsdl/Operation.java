/*
 * Represents one bound WSDL operation under a Binding. It gives access to the operation's input
 * and output parameters, which are created lazily, to its namespace prefixes, and to the requests
 * saved for it in project preferences. Namespaces are read once in the constructor. They are then
 * used both to declare namespaces on a live SOAPBody and to write the same declarations as source
 * text. Saved requests are the sections under a "requests" node at the operation's preference
 * path, which is the binding path plus the operation name.
 */
package eu.belmetia.soapgui.wsdl;

import com.sun.xml.ws.api.model.wsdl.WSDLBoundOperation;
import com.sun.xml.ws.api.model.wsdl.WSDLInput;
import com.sun.xml.ws.api.model.wsdl.WSDLOutput;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.conf.ProjectPreferences;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;
import eu.belmetia.soapgui.conf.WithSettings;
import eu.belmetia.soapgui.soap.Projects;
import eu.belmetia.soapgui.soap.SoapGuiContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.jws.soap.SOAPBinding;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;

import org.apache.ws.commons.schema.XmlSchemaForm;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Operation implements WsdlObject, WithSettings {

	public SoapGuiContext getContext() {
		return context;
	}

	private static Logger LOG = LoggerFactory.getLogger(Service.class);
	
	private Binding parent;
	private WSDLBoundOperation operation;
	
	private SoapGuiContext context;

	private SoapGuiNamespaces namespaces;
	
	private InputParameter inputParameter;
	
	private OutputParameter outputParameter;
	
	/**
	 * The fields are assigned and the namespaces object is created before setNamespaces runs,
	 * because readNamespaces is given this object.
	 */
	public Operation(final WSDLBoundOperation operation, Binding parent, SoapGuiContext context) {
		this.operation = operation;
		this.parent = parent;
		this.context = context;
		LOG.debug("created operation :{}", operation.getName());
		namespaces = new SoapGuiNamespaces();
		setNamespaces();
	}
	

	
	public SOAPBinding.Style getStyle() {
		return parent.getPort().getBinding().getStyle();
	}
	
	public String getProtocol() {
		return parent.getPort().getBinding().getBindingId().toString();
	}
	
	
	private void setNamespaces() {
		namespaces.readNamespaces(this);
		
	}
	
	public String getPrefix(String namespaceURI) {
		return namespaces.getPrefix(namespaceURI);
	}
	
	public String getNamespaceURI(String prefix) {
		return namespaces.getNamespaceURI(prefix);
	}
	
	public HashMap<String, String> getNamespaces() {
		return namespaces.getMap();
	}

	/**
	 * Always holds two entries: input first, then output, each created on first use.
	 */
	public WsdlObject[] getChildren() {
		ArrayList<WsdlObject> inputOutput = new ArrayList<WsdlObject>();
		inputOutput.add(getInputParameter());
		inputOutput.add(getOutputParameter());
		return inputOutput.toArray(new WsdlObject[inputOutput.size()]);
	}

	/**
	 * Created once from the context's input for the underlying WSDL operation, then cached.
	 */
	public InputParameter getInputParameter() {
		if (inputParameter == null) {			
			WSDLInput input = context.getInput(operation.getOperation());
			inputParameter = new InputParameter(input, this, context);
		}
		return inputParameter;
	}

	
	public String getSOAPAction() {
		return operation.getSOAPAction();
	}
	
	public OutputParameter getOutputParameter() {
		if (outputParameter == null) {
			WSDLOutput output = context.getOutput(operation.getOperation());
			outputParameter = new OutputParameter(output, this, context);
		}
		return outputParameter;
	}
	
	public String getName() {
		return operation.getName().getLocalPart();
	}

	public WsdlObject getParent() {
		return parent;
	}
	
	public Binding getBinding() {
		return parent;
	}

	public String toString() {
		return getName();
	}

	public QName getTypeQName() {
		return operation.getName();
	}
	
	
	/**
	 * Declares every namespace key with its prefix. If a declaration throws SOAPException, the
	 * loop stops there and the body keeps the declarations already added.
	 */
	public void setNamespaces(SOAPBody body) {
		try {
			Iterator<String> nsIterator = getNamespaces().keySet().iterator();
			while(nsIterator.hasNext()) {
				String ns = nsIterator.next();
				String nsPrefix = getPrefix(ns);
				body.addNamespaceDeclaration(nsPrefix, ns);
				LOG.debug("add namespace :{}:{}", nsPrefix, ns);
			}	
		} catch (SOAPException e) {
			e.printStackTrace();
			LOG.error(e.getMessage());
		}
		
	}
	
	/**
	 * Source-text form of setNamespaces. With bodyName "body", namespace "urn:a" and prefix "ns1",
	 * the line is body.addNamespaceDeclaration("ns1", "urn:a");.
	 */
	public String getNamespacesDeclaration(String bodyName) {
		String namespacesDeclaration = "";
		Iterator<String> nsIterator = getNamespaces().keySet().iterator();
		while(nsIterator.hasNext()) {
			String ns = nsIterator.next();
			String nsPrefix = getPrefix(ns);
			namespacesDeclaration += bodyName + ".addNamespaceDeclaration" +
					"(" + "\"" + nsPrefix + "\"" + ", "	+ "\"" + ns + "\");\n";
		}
		return namespacesDeclaration;
	}

	public QName getQName() {
		return operation.getName();
	}



	public boolean isAtomic() {
		return false;
	}



	
	public boolean isOptional() {
		return false;
	}

	
	/**
	 * For an operation named getUser, the section is "getUser#settings" for requests and
	 * "getUser#ResponseSettings" for responses.
	 */
	public String getSectionName(boolean request) {
		if (request) {		
			return getName() + "#settings";
		}
		else 
			return getName() + "#ResponseSettings";
	}



	public SoapGuiDialogSettings getSettings(String section) {
		return ProjectPreferences.getInstance().getProjectSettings(
				getPath(), section);
	}



	
	public void setSettings(SoapGuiDialogSettings settings) {
		ProjectPreferences.getInstance().setProjectSettings(getPath(), settings);
	}


	
	public Projects.Project getProject() {
		return parent.getService().getProject();
	}



	/**
	 * Builds new Request objects from the subsections of the requests node on every call, and
	 * returns an empty array when there are none.
	 */
	public Request[] getRequests() {
		ArrayList<Request> requests = new ArrayList<Request>();
		if (getRequestSettings() != null) {
			for (SoapGuiDialogSettings requestSetting : getRequestSettings().getSections()) {
				Request request = new Request(requestSetting.getName(), this, requestSetting);
				requests.add(request);
			}
		}
		return requests.toArray(new Request[requests.size()]);
	}

	/**
	 * Creates the "requests" node the first time it is missing, so even reading the requests can
	 * add a preferences node.
	 */
	public SoapGuiDialogSettings getRequestSettings() {
		SoapGuiDialogSettings requestSettings = 
			ProjectPreferences.getInstance().getProjectSettings(getPath(), "requests");
		if (requestSettings == null) {
			requestSettings = 
				ProjectPreferences.getInstance().addProjectSettings(getPath(), "requests");
		}
		return requestSettings;
	}


	/**
	 * Exact, case-sensitive comparison against the requests rebuilt by getRequests.
	 */
	public boolean existRequest(String text) {
		Request[] requests = getRequests();
		for (int i = 0; i< requests.length; i++) {
			if (requests[i].getName().equals(text)) {
				return true;
			}
		}
		return false;
	}



	/**
	 * Registers the name under the requests node, then stores new settings at the request's own
	 * path. These hold the binding address as the only URL and as the default URL. An empty
	 * address is replaced by the port location's system id.
	 */
	public Request addRequest(String requestName) {
		SoapGuiDialogSettings requestSettings = getRequestSettings();
		requestSettings.addNewSection(requestName);
		
		SoapGuiDialogSettings newRequestSettings = new SoapGuiDialogSettings(requestName);
		
		String address = getBinding().getAddress().toString();
		if (address == null || address.equals("")) {
			address = getBinding().getPort().getLocation().getSystemId();
		}		
		newRequestSettings.put("urls", new String[] {address});
		newRequestSettings.put("defaultURL", address);
		
		Request newRequest = new Request(requestName, this, newRequestSettings);
		
		ProjectPreferences.getInstance().setProjectSettings(newRequest.getPath(), newRequestSettings);
		return newRequest;
	}

	/**
	 * Joins the name, the operation name and the two hash codes as decimal text. Hashes can be
	 * negative: "req", getUser, 123 and -45 give "req_getUser123-45".
	 */
	public String getStoreName(String name) {
		String storeName = name + "_" + getName() +
							parent.getService().getProject().getName().hashCode() +
							parent.getService().getProject().getURL().hashCode();
		return storeName;
	}



	
	/**
	 * Adds an optionalParameters section with a true entry for each optional input part, keyed by
	 * its path name.
	 */
	public void addOptionalParameterSettings(IDialogSettings settings) {
		IDialogSettings optionals = settings.addNewSection("optionalParameters");
		for(ParameterPart part : getInputParameter().getOptionalParameter()) {
			LOG.debug("optional :{}", part.getPathName());
			optionals.put(part.getPathName(), true);
		}
	}



	
	/**
	 * Removes the request from the requests node and deletes its section under the "project"
	 * settings, keyed by the request path's getMaxPath.
	 */
	public void removeRequest(Request request) {
		SoapGuiDialogSettings requestSettings = getRequestSettings();
		requestSettings.deleteSection(request.getName());
		ProjectPreferences.getInstance().getProjectSettings(
				request.getPath(), "project").deleteSection(request.getPath().getMaxPath());
	}

	public PreferencePath getPath() {
		PreferencePath path = parent.getPath();
		return path.add(getName());
	}

	public SoapGuiDialogSettings getSettings() {
		return ProjectPreferences.getInstance().getSettings(getPath());
	}

	/**
	 * An elementForm of "qualified" or "unqualified" for the operation's namespace decides the
	 * result. Any other value defers to the parent binding.
	 */
	public boolean isQualified() {
		XmlSchemaForm elementForm = context.getSchemaCollector().getElementForm(getQName().getNamespaceURI());
		if (elementForm.getValue().equals("qualified"))
			return true;
		else if (elementForm.getValue().equals("unqualified")) {
			return false;
		}
		return parent.isQualified();
	}
}
