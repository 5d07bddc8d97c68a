/*
 * Wraps a parsed WSDL service as a tree node of a project, and adds itself to that project when it
 * is constructed. Its name and both QNames come from the service name. Its preference path is the
 * project path plus that local name. It reports no children, no parent and no settings, and both
 * settings setters do nothing.
 */
package eu.belmetia.soapgui.wsdl;

import com.sun.xml.ws.model.wsdl.WSDLServiceImpl;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;
import eu.belmetia.soapgui.conf.WithSettings;
import eu.belmetia.soapgui.soap.Projects;
import eu.belmetia.soapgui.soap.SoapGuiContext;

import javax.xml.namespace.QName;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockService implements WsdlObject, WithSettings{

	private static Logger logger = LoggerFactory.getLogger(MockService.class);
	
	public static final String serviceSettings = "serviceSettings";
	
	private Projects.Project project;
	
	private WSDLServiceImpl service;
	
	private SoapGuiContext context;
	
	/**
	 * Creating the object registers it with the project through addMockService.
	 */
	public MockService(WSDLServiceImpl service, Projects.Project project, SoapGuiContext context) {
		this.service = service;
		this.project = project;
		this.context = context;
		project.addMockService(this);
		logger.debug("create MockService");
	}

	
	public WsdlObject[] getChildren() {
		return null;
	}

	/**
	 * getChildren returns null, so this cast also returns null.
	 */
	public Binding[] getBindings() {
		return (Binding[]) getChildren();
	}

	public String toString() {
		return getName() ;
	}

	public String getName() {
		return service.getName().getLocalPart();
	}

	
	public WsdlObject getParent() {
		return null;
	}

	public Projects.Project getProject() {
		return project;
	}
	
	public WSDLServiceImpl getServiceImpl() {
		return service;
	}
	
	public QName getTypeQName() {
		return service.getName();
	}
	
	public QName getQName() {
		return service.getName();
	}
	
	public boolean isAtomic() {
		return false;
	}
	public boolean isOptional() {
		return false;
	}
	/**
	 * The same section name is returned whether the request flag is true or false.
	 */
	public String getSectionName(boolean request) {
		return serviceSettings;
	}

	
	public SoapGuiDialogSettings getSettings() {
		return null;
	}

	
	public void setSettings(IDialogSettings settings) {
		
	}


	
	public PreferencePath getPath() {
		PreferencePath path = project.getPath();
		return path.add(getName());
	}


	
	public void setSettings(SoapGuiDialogSettings settings) {
		
	}

	
	public boolean isQualified() {
		return false;
	}
}
