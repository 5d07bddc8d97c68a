/*
 * Implements the WebServiceProvider annotation interface as an ordinary class, returning the same
 * "myPort" string for port name, service name, target namespace and WSDL location.
 */
package eu.belmetia.soapgui.test.endpoint;

import java.lang.annotation.Annotation;

import javax.xml.ws.WebServiceProvider;

public class WebServiceProviderImpl implements WebServiceProvider
{

	@Override
	public Class<? extends Annotation> annotationType() {
		return null;
	}

	@Override
	public String portName() {
		return "myPort";
	}

	@Override
	public String serviceName() {
		return "myPort";
	}

	@Override
	public String targetNamespace() {
		return "myPort";
	}

	@Override
	public String wsdlLocation() {
		return "myPort";
	}

}
