/*
 * Holds one widget and one WSDL model object together as a mutable pair, so code that has the link
 * can reach either one. The constructor sets both, and the setters can replace them later.
 */
package eu.belmetia.soapgui.soap;

import eu.belmetia.soapgui.ui.SoapGuiWidgetI;
import eu.belmetia.soapgui.wsdl.WsdlObject;

public class SoapGuiLink {
	
	private SoapGuiWidgetI soapGuiWidget;//Widget
	private WsdlObject wsdlObject;
	
	public SoapGuiLink(SoapGuiWidgetI soapGuiWidget, WsdlObject wsdlObject){
		this.soapGuiWidget = soapGuiWidget;
		this.wsdlObject = wsdlObject;
	}
	
	public SoapGuiWidgetI getSoapGuiWidget() {
		return soapGuiWidget;
	}

	public void setSoapGuiWidget(SoapGuiWidgetI soapGuiWidget) {
		this.soapGuiWidget = soapGuiWidget;
	}

	public WsdlObject getWsdlObject() {
		return wsdlObject;
	}

	public void setWsdlObject(WsdlObject wsdlObject) {
		this.wsdlObject = wsdlObject;
	}
	
	

}
