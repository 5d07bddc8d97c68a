/*
 * Subclass of the JAX-WS reference implementation's HTTP EndpointImpl whose two constructors pass
 * their arguments straight to the matching superclass constructors, adding no behaviour.
 */
package eu.belmetia.soapgui.test.endpoint;

import com.sun.xml.ws.api.BindingID;
import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.transport.http.server.EndpointImpl;

public class SoaMoaEndpointImpl extends EndpointImpl
{
	public SoaMoaEndpointImpl(WSEndpoint wse,	Object serverContext)
	{
		super( wse, serverContext);
	}
	
	public SoaMoaEndpointImpl(BindingID bindingId, Object impl)
	{
		super( bindingId, impl);
	}

}
