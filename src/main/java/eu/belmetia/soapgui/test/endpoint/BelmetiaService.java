/*
 * Exposes one document-style SOAP operation, shipmentInfo, which ignores both inputs and always
 * answers with a freshly built, empty ShipmentInfoResponse.
 */
package eu.belmetia.soapgui.test.endpoint;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(name = "BelmetiaServices")
@SOAPBinding(style = SOAPBinding.Style.DOCUMENT)
public class BelmetiaService {

	@WebMethod
	public ShipmentInfoResponse shipmentInfo(
			@WebParam(name = "shipmentInfoRequest") ShipmentInfoRequest req, int iki) {
		return new ShipmentInfoResponse();
	}

}
