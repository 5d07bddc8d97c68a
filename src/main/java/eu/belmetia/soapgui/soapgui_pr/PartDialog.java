/*
 * Shows a SOAP element as XML like its ResponseDialog base, and hands the base the WsdlObject
 * given at construction or later through setWsdlObject.
 */
package eu.belmetia.soapgui.soapgui_pr;

import eu.belmetia.soapgui.tools.SOAPHelper;
import eu.belmetia.soapgui.wsdl.WsdlObject;

import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;

public class PartDialog extends ResponseDialog {

    private WsdlObject wsdlObject;
	public PartDialog(Composite frame, Element soapElement, WsdlObject wsdlObject) {
		super(frame, soapElement);
		this.wsdlObject = wsdlObject;
	}
	@Override
	protected WsdlObject getParameter() {
		return wsdlObject;
	}
	@Override
	public String getXmlText() {
		// soapElement is inherited; null gives empty text instead of a call to SOAPHelper.
		if(soapElement != null) 
			return SOAPHelper.getXmlText(soapElement);
		return "";
	}
	public void setWsdlObject(WsdlObject wsdlObject) {
		this.wsdlObject = wsdlObject;
	}

}
