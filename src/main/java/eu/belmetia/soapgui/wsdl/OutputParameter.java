/*
 * Stands for an operation's output message in the tree. Its parts are fetched from the context on
 * each call, not cached. Its name and both QNames come from the WSDLOutput, and its preference
 * path is the operation path plus the output name.
 */
package eu.belmetia.soapgui.wsdl;

import com.sun.xml.ws.api.model.wsdl.WSDLOutput;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.soap.SoapGuiContext;

import java.util.ArrayList;

import javax.xml.namespace.QName;

public class OutputParameter implements WsdlObject {
	
	
	private Operation operation;
	private WSDLOutput output;
	
	private SoapGuiContext context;

	public OutputParameter(WSDLOutput output, final Operation parent, SoapGuiContext context) {
		this.output = output;
		this.operation = parent;
		this.context = context;
	}
	
	
	public WsdlObject[] getChildren() {
		return context.getOutputParameters(output);
	}
	
	/**
	 * Keeps only the parts that report isOptional. The array is typed as ParameterPart[] and
	 * returned as WsdlObject[].
	 */
	public WsdlObject[] getOptionalChildren() {
		ArrayList<ParameterPart> optionalParameter = new ArrayList<ParameterPart>();
		ParameterPart[] parameters = context.getOutputParameters(output);
		for (ParameterPart part : parameters) {
			if (part.isOptional())
				optionalParameter.add(part);
		}
		return optionalParameter.toArray(new ParameterPart[optionalParameter.size()]);
	}

	
	public String getName() {
		return output.getName();
	}

	
	public WsdlObject getParent() {
		return operation;
	}

	
	public WsdlObject getOperation() {
		return operation;
	}

	public QName getTypeQName() {
		return output.getMessage().getName();
	}
	
	public QName getQName() {
		return output.getMessage().getName();
	}

	
	public boolean isAtomic() {
		return false;
	}


	
	/**
	 * The output is always reported as optional, unlike MockService and Operation, which return
	 * false.
	 */
	public boolean isOptional() {
		return true;
	}


	public PreferencePath getPath() {
		PreferencePath path = operation.getPath();
		return path.add(getName());
	}
	
	public boolean isQualified() {
		return false;
	}
}
