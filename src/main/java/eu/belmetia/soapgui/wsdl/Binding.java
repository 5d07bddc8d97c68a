/*
 * Wraps one WSDL port as a non-atomic node of the WsdlObject tree. The node sits between its
 * parent Service and the operations that the SoapGuiContext supplies as its children. Its name is
 * the local part of the port's binding QName, while its type QName is the port's own name. Dialog
 * settings and section names are delegated to the parent Service, and the preference path is the
 * parent's path extended with this binding's name.
 */
package eu.belmetia.soapgui.wsdl;

import com.sun.xml.ws.api.EndpointAddress;
import com.sun.xml.ws.api.model.wsdl.WSDLPort;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;
import eu.belmetia.soapgui.soap.SoapGuiContext;

import javax.xml.namespace.QName;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** for each port in wsdl layout the Binding is used */
public class Binding implements WsdlObject {
    private static Logger logger = LoggerFactory.getLogger(Binding.class);
    private WSDLPort port;
    private Service parent;
    private SoapGuiContext context;
    public Binding(WSDLPort port, Service parent, SoapGuiContext context) {
        // The port is set before the debug line, because getName reads the binding name through
        // it.
        setPort(port);
        this.parent = parent;
        this.context = context;
        logger.debug("Binding :{}  created, address :{}", getName(), port.getAddress());        
    }
    
    @Override
    public WsdlObject[] getChildren() {
        // Unlike getOperations, any exception from the context reaches the caller here.
        return context.getOperations(this);
    }
    
    /**
     * Unlike getChildren, failures from the context are logged and turned into an empty array.
     */
    public Operation[] getOperations() {
        try {
            return context.getOperations(this);
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            logger.trace("Error :", ex);
            return new Operation[0];
        }
    }
    
    /**
     * Linear scan over getOperations, so a context failure gives an empty array and thus null; the
     * first operation whose QName equals qname wins, and qname must not be null.
     */
    public Operation getOperation(QName qname) {
        for (Operation operation : getOperations()) {
            if (qname.equals(operation.getQName())) {
                return operation;
            }
        }
        return null;
    }
    
    public EndpointAddress getAddress() {
        return port.getAddress();
    }

    @Override
    public String getName() {
        return getQName().getLocalPart();
    }
    
    @Override
    public WsdlObject getParent() {
        return parent;
    }

    public Service getService() {
        return parent;
    }
    
    @Override
    public QName getQName() {
        return port.getBinding().getName();
    }

    @Override
    public QName getTypeQName() {
        return port.getName();
    }

    @Override
    public boolean isAtomic() {
        return false;
    }

    public void setPort(WSDLPort port) {
        this.port = port;
    }

    public WSDLPort getPort() {
        return port;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean isOptional() {
        return false;
    }

    public String getSectionName(boolean request) {
        return parent.getSectionName(request);
    }

    public SoapGuiDialogSettings getSettings() {
        return parent.getSettings();
    }
    
    public void setSettings(IDialogSettings settings) {
        parent.setSettings(settings);
    }

    @Override
    public PreferencePath getPath() {
        final PreferencePath path = parent.getPath();
        return path.add(getName());
    }
    
    public boolean isQualified() {
        return false;
    }
}
