/*
 * Wraps a WSDL Operation so it can appear as a mock operation: every WSDL query is passed straight
 * to the wrapped operation, while mock-specific state lives in ProjectPreferences under the path
 * built by getPath (the parent's path plus the operation name). Mock responses are kept as
 * subsections of a "mockResponses" section at that path. getResponses rebuilds a MockResponse for
 * each subsection on every call, and addResponse and removeResponse change both that section and
 * the per-response settings stored at the response's own path. Nothing is cached here, so each
 * lookup reads the preferences again.
 */
package eu.belmetia.soapgui.endpoint;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.conf.ProjectPreferences;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;
import eu.belmetia.soapgui.conf.WithSettings;
import eu.belmetia.soapgui.soap.Projects;
import eu.belmetia.soapgui.wsdl.Binding;
import eu.belmetia.soapgui.wsdl.InputParameter;
import eu.belmetia.soapgui.wsdl.Operation;
import eu.belmetia.soapgui.wsdl.OutputParameter;
import eu.belmetia.soapgui.wsdl.ParameterPart;
import eu.belmetia.soapgui.wsdl.WsdlObject;

import java.util.ArrayList;
import java.util.HashMap;

import javax.jws.soap.SOAPBinding;
import javax.xml.namespace.QName;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockOperation implements WsdlObject, WithSettings{
	
	
	private static Logger LOG = LoggerFactory.getLogger(MockOperation.class);
	/**
	 * The only instance state. Every WSDL accessor below reads through to it, so changes made to
	 * the operation elsewhere are seen here at once.
	 */
	private Operation operation;
	
	public MockOperation(Operation operation) {
		this.operation = operation;
		LOG.debug("created operation :{}",operation.getName());
	}

	public SOAPBinding.Style getStyle() {
		return operation.getStyle();
	}

	public String getProtocol() {
		return operation.getProtocol();
	}

	public String getPrefix(String namespaceURI) {
		return operation.getPrefix(namespaceURI);
	}

	public String getNamespaceURI(String pefix) {
		return operation.getNamespaceURI(pefix);
	}

	public HashMap<String, String> getNamespaces() {
		return operation.getNamespaces();
	}

	@Override
	public WsdlObject[] getChildren() {
		return operation.getChildren();
	}

	public InputParameter getInputParameter() {
		return operation.getInputParameter();
	}

	public String getSOAPAction() {
		return operation.getSOAPAction();
	}

	public OutputParameter getOutputParameter() {
		return operation.getOutputParameter();
	}

	@Override
	public String getName() {
		return operation.getName();
	}

	@Override
	public WsdlObject getParent() {
		return operation.getParent();
	}

	public Binding getBinding() {
		return operation.getBinding();
	}

	@Override
	public String toString() {
		return operation.getName();
	}

	@Override
	public QName getTypeQName() {
		return operation.getTypeQName();
	}

	@Override
	public QName getQName() {
		return operation.getQName();
	}

	@Override
	public boolean isAtomic() {
		return operation.isAtomic();
	}

	@Override
	public boolean isOptional() {
		return operation.isOptional();
	}

	@Override
	public String getSectionName(boolean response) {
		// The boolean is ignored, so both sides share one section name; for example, operation
		// getUser gives "getUser#MockSettings".
		return getName()+"#MockSettings";
	}

	public SoapGuiDialogSettings getSettings(String section) {
		// getResponseSettings treats a null result from this lookup as a section that was never
		// stored.
		return ProjectPreferences.getInstance().getProjectSettings(getPath(), section);
	}

	@Override
	public void setSettings(SoapGuiDialogSettings projectSettings) {
		ProjectPreferences.getInstance().setProjectSettings(getPath(), projectSettings);
	}

	public Projects.Project getProject() {
		return operation.getProject();
	}

	public MockResponse[] getResponses() {
		ArrayList<MockResponse> responses = new ArrayList<MockResponse>();
		// Gives an empty array rather than null when there is no response section, so callers can
		// loop without a check.
		if (getResponseSettings() ==null){
			return responses.toArray(new MockResponse[responses.size()]);
		}
		// Each subsection of mockResponses becomes one MockResponse, named after the subsection
		// and bound to it, in the order getSections gives. New objects are built on every call, so
		// responses from two calls are equal only by name, which is what existResponse compares.
		for (SoapGuiDialogSettings responseSetting : getResponseSettings().getSections()){
			MockResponse response = new MockResponse(responseSetting.getName(), this, responseSetting);
			responses.add(response);
		}
		return responses.toArray(new MockResponse[responses.size()]);
	}
	public SoapGuiDialogSettings getResponseSettings() {
		SoapGuiDialogSettings responseSettings = ProjectPreferences.getInstance().getProjectSettings(getPath(), "mockResponses");
		// Creates the mockResponses section on first use. Calling this, or getResponses and
		// addResponse through it, can therefore write to the preferences even when the caller only
		// reads.
		if (responseSettings == null){
			responseSettings = ProjectPreferences.getInstance().addProjectSettings(getPath(), "mockResponses");
		}
		return responseSettings;
	}

	/**
	 * Exact, case-sensitive match on names. Each call rebuilds the whole response list.
	 */
	public boolean existResponse(String text) {
		MockResponse[] responses = getResponses();
		for (int i = 0; i < responses.length; i++) {
			if (responses[i].getName().equals(text))return true;
		}
		return false;
	}

	public MockResponse addResponse(String responseName) {
		SoapGuiDialogSettings responsetSettings = getResponseSettings();
		// Registers the name as a subsection of mockResponses so that getResponses finds it. No
		// check for an existing name is made here; existResponse offers that check.
		responsetSettings.addNewSection(responseName);
		// A second, separate settings object is stored at the response's own path (operation path
		// plus name). The returned response holds this object, not the subsection added above.
		SoapGuiDialogSettings newResponsetSettings = new SoapGuiDialogSettings(responseName);
		MockResponse newResponse = new MockResponse(responseName, this, newResponsetSettings);
		ProjectPreferences.getInstance().setProjectSettings(newResponse.getPath(),newResponsetSettings);
		return newResponse;
	}




	public String getStoreName(String responseName) {
		return operation.getStoreName(responseName);
	}

	public void addOptionalParameterSettings(IDialogSettings settings) {
		// Each optional input part is recorded as true under its path name in a new
		// optionalParameters subsection of the given settings. Parts that are not optional get no
		// entry.
		IDialogSettings optionals = settings.addNewSection("optionalParameters");
		for (ParameterPart part :getInputParameter().getOptionalParameter()){
			LOG.debug("optional :{}",part.getPathName());
			optionals.put(part.getPathName(), true);
		}
	}

	public void removeResponse(MockResponse response) {
		SoapGuiDialogSettings responseSettings = getResponseSettings();
		responseSettings.deleteSection(response.getName());
		// Removal takes two steps: first the subsection under mockResponses, then the section
		// keyed by the response path's getMaxPath inside the "project" settings found at the
		// response path. Skipping either step leaves data for the removed response behind.
		ProjectPreferences.getInstance().getProjectSettings(response.getPath(), "project").deleteSection(response.getPath().getMaxPath());
	}

	@Override
	public PreferencePath getPath() {
		// Needs the wrapped operation to have a parent. The path is that parent's path extended by
		// this operation's name, and MockResponse.getPath builds on it.
		PreferencePath path = operation.getParent().getPath();
		return path.add(getName());
	}

	@Override
	public SoapGuiDialogSettings getSettings() {
		return ProjectPreferences.getInstance().getSettings(getPath());
	}

	public boolean isQualified() {
		return operation.isQualified();
	}


}
