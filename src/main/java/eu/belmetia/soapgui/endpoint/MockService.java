/*
 * Describes a mock endpoint for a WSDL Service: a context path, a port and a display name, with
 * type names, project and service implementation taken from the wrapped Service. Building one
 * registers it with the service's project at once. It has no parent and lists the project's mock
 * operations as its children. Its own settings are not stored, so the settings methods return null
 * or only log.
 */
package eu.belmetia.soapgui.endpoint;

import com.sun.xml.ws.model.wsdl.WSDLServiceImpl;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;
import eu.belmetia.soapgui.conf.WithSettings;
import eu.belmetia.soapgui.soap.Projects;
import eu.belmetia.soapgui.wsdl.Binding;
import eu.belmetia.soapgui.wsdl.Service;
import eu.belmetia.soapgui.wsdl.WsdlObject;

import java.util.ArrayList;

import javax.xml.namespace.QName;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockService implements WsdlObject, WithSettings{

	
	/**
	 * A non-static inner class, so each instance needs an enclosing MockService. It collects the
	 * mock services of one project and only provides a preferences path: the project path extended
	 * with "mocks".
	 */
	public class MockServiceList extends ArrayList<MockService> implements WithSettings{
		private Projects.Project project;
		
		public MockServiceList(Projects.Project project) {
			this.project = project;
		}

		@Override
		public PreferencePath getPath() {
			return project.getPath().add("mocks");
		}

		@Override
		public String getSectionName(boolean request) {
			return null;
		}

		@Override
		public SoapGuiDialogSettings getSettings() {
			return null;
		}

		@Override
		public void setSettings(SoapGuiDialogSettings projectSettings) {
		}
		
	}
	private static Logger LOG = LoggerFactory.getLogger(MockService.class);
	private String contextPath;
	private int port;
	private String serviceName;
	private Service service;
	
	public MockService(String contextPath, int port,Service service,String serviceName) {
		this.contextPath = contextPath;
		this.port = port;
		this.service = service;
		this.serviceName = serviceName;
		// Registration happens inside the constructor, so creating a MockService is enough to add
		// it to the project.
		service.getProject().addMockService(this);
		LOG.debug("create MockService");
	}

	@Override
	public WsdlObject[] getChildren() {
		// Children come from the whole project, not from this mock service, so mock services of
		// one project list the same operations.
		return service.getProject().getMockOperations();
	}

	@Override
	public WsdlObject getParent() {
		return null;
	}

	public Projects.Project getProject() {
		return service.getProject();
	}

	public WSDLServiceImpl getServiceImpl() {
		return service.getServiceImpl();
	}

	@Override
	public QName getTypeQName() {
		return service.getTypeQName();
	}

	@Override
	public QName getQName() {
		return service.getQName();
	}

	@Override
	public boolean isAtomic() {
		return false;
	}

	@Override
	public boolean isOptional() {
		return false;
	}
	@Override
	public String toString() {
		return getName();
	}
	@Override
	public String getName() {
		return serviceName;
	}

	public Binding[] getBindings() {
		return (Binding [])getChildren();
	}

	@Override
	public String getSectionName(boolean request) {
		// A constant name shared by all instances, independent of the argument and of serviceName.
		return serviceSettings;
	}
	@Override
	public SoapGuiDialogSettings getSettings() {
		return null;
	}
	public void setSettings(IDialogSettings projectSettings) {
	}
	@Override
	public PreferencePath getPath() {
		PreferencePath path = service.getPath();
		// Extends the service's path with serviceName, so setServiceName also changes this
		// object's path.
		return path.add(getName());		
	}

	@Override
	public void setSettings(SoapGuiDialogSettings projectSettings) {
		LOG.debug("setSettings :{}",projectSettings);
	}
	public boolean isQualified() {
		return false;
	}
	public String getContextPath() {
		return contextPath;
	}
	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public Service getService() {
		return service;
	}
	public void setService(Service service) {
		this.service = service;
	}

	public static final String serviceSettings = "mockServiceSettings";
	public static String getServiceSettings(){
		return serviceSettings;
	}

	
}
