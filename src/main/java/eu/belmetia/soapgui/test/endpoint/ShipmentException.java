/*
 * Checked exception that JAX-WS maps to a SOAP fault named shipmentException in its annotated
 * namespace, keeping message and cause.
 */
package eu.belmetia.soapgui.test.endpoint;

import javax.xml.ws.WebFault;

@WebFault(name = "shipmentException", targetNamespace = "http://www.example.com/faults")
public class ShipmentException extends Exception {

	private static final long serialVersionUID = 1L;

	public ShipmentException(String message, Throwable cause) {
		super(message, cause);
	}
}
