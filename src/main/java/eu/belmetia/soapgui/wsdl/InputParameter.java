/*
 * Groups the input message parts of one operation as a single optional, non-atomic node in the
 * WsdlObject tree. The name comes from the WSDL input and both QNames from its message. Its
 * children are the parts the SoapGuiContext resolves for that input, and its preference path
 * extends the operation's path with this name.
 */
package eu.belmetia.soapgui.wsdl;

import com.sun.xml.ws.api.model.wsdl.WSDLInput;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.soap.SoapGuiContext;

import java.util.ArrayList;

import javax.xml.namespace.QName;

/**
 * Pseudo WsdlObject for handling of the input parameter, if the operation has multiple
 * input parameter.
 *
 */
public class InputParameter implements WsdlObject {
    private Operation operation;
    private WSDLInput input;
    private SoapGuiContext context;

    public InputParameter(WSDLInput input, Operation parent, SoapGuiContext context) {
        this.operation = parent;
        this.input  = input;
        this.context = context;
    }

    @Override
    public WsdlObject[] getChildren() {
        return context.getInputParameters(input);
    } 

    /**
     * Collects the optional sub-parts of each top-level input part, in order, into one flat array;
     * an input without optional parts gives an empty array.
     */
    public ParameterPart[] getOptionalParameter() {
        ArrayList<ParameterPart> optionalParameter = new ArrayList<ParameterPart>();
        ParameterPart[] parameters = context.getInputParameters(input);
        for (ParameterPart part : parameters) {
            for (ParameterPart child : part.getOptionalParamerParts()) {
                optionalParameter.add(child);
            }
        }
        return optionalParameter.toArray(new ParameterPart[optionalParameter.size()]);
    }
    
    @Override
    public String getName() {
        return input.getName();
    }

    @Override
    public WsdlObject getParent() {
        return operation;
    }

    @Override
    public QName getTypeQName() {
        return input.getMessage().getName();
    }

    @Override
    public QName getQName() {
        return input.getMessage().getName();
    }

    @Override
    public boolean isAtomic() {
        return false;
    }

    @Override
    public boolean isOptional() {
        return true;
    }

    @Override
    public PreferencePath getPath() {
        final PreferencePath path = operation.getPath();
        return path.add(getName());
    }

    public boolean isQualified() {
        return false;
    }
}
