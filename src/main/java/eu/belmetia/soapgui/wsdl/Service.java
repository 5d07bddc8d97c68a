/*
 * Wraps a parsed WSDL service as the root of the WsdlObject tree: it has no parent, its name and
 * QNames come from the service's QName, and its children are the bindings the shared
 * SoapGuiContext builds for it. Its preference path hangs under the owning project's path.
 * Settings are not kept, since getSettings returns null and both setters ignore their argument.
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

public class Service implements WsdlObject, WithSettings {

	private static Logger logger = LoggerFactory.getLogger(Service.class);

	public static final String serviceSettings = "serviceSettings";

	private Projects.Project project;
	private WSDLServiceImpl service;
	private SoapGuiContext context;

	public Service(WSDLServiceImpl service, Projects.Project project, SoapGuiContext context) {
		super();
		this.service = service;
		this.project = project;
		this.context = context;
		logger.debug("create Service");
	}

	/**
	 * Asks the context on each call; getBindings casts this result, so it relies on the context
	 * returning a Binding array.
	 */
	@Override
	public WsdlObject[] getChildren() {
		return context.getBindings(this);
	}

	public Binding[] getBindings() {
		return (Binding[]) getChildren();
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public String getName() {
		return service.getName().getLocalPart();
	}

	@Override
	public WsdlObject getParent() {
		return null;
	}

	public Projects.Project getProject() {
		return project;
	}

	public WSDLServiceImpl getServiceImpl() {
		return service;
	}

	@Override
	public QName getTypeQName() {
		return service.getName();
	}

	@Override
	public QName getQName() {
		return service.getName();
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
	public String getSectionName(boolean request) {
		return serviceSettings;
	}

	@Override
	public SoapGuiDialogSettings getSettings() {
		return null;
	}

	public void setSettings(IDialogSettings settings) {
	}

	@Override
	public PreferencePath getPath() {
		PreferencePath path = project.getPath();
		return path.add(getName());
	}

	@Override
	public void setSettings(SoapGuiDialogSettings settings) {
	}

	public boolean isQualified() {
		return false;
	}
}
