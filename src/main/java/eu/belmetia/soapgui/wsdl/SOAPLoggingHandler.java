/*
 * A JAX-WS SOAP handler that prints every message it sees to standard output, both normal messages
 * and faults, each under an inbound or outbound heading. The HTTP headers for that direction are
 * logged key by key at debug level through SLF4J. Both handle methods return true, so the handler
 * never stops the chain, and close does nothing. getHTTPHeader finds a header list by
 * case-insensitive name.
 */
package eu.belmetia.soapgui.wsdl;

import com.sun.istack.Nullable;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SOAPLoggingHandler implements SOAPHandler<SOAPMessageContext> 
{
    private static Logger LOG = LoggerFactory.getLogger(SOAPLoggingHandler.class);
    /**
     * Captured once at class load; envelopes are printed to this stream.
     */
    private static PrintStream out = System.out;  

    @Override
    public Set<QName> getHeaders() 
    {
        // The handler declares no header QNames of its own.
        return null;
    }	

    @Override	
    public boolean handleMessage(SOAPMessageContext smc) 
    {
        logToSystemOut(smc);		
        // Returning true lets the rest of the handler chain and dispatch continue.
        return true;
    }

    @Override	
    public boolean handleFault(SOAPMessageContext smc) 
    {
        logToSystemOut(smc);
        return true;
    }

    @Override
    public void close(MessageContext messageContext) 
    {
    }

    private void logToSystemOut(SOAPMessageContext smc) 
    {
        // The JAX-WS runtime sets this to true for outbound messages and false for inbound ones.
        Boolean outboundProperty = (Boolean) smc.get (MessageContext.MESSAGE_OUTBOUND_PROPERTY);

        LOG.debug( "smc :'{}'", smc.toString() );

        Map<String, List<String>> map = null;
        
        if (outboundProperty) 
        {
           out.println( "\nOutbound message:" );
           // Outbound messages carry request headers and inbound ones carry response headers, so
           // the map matches the direction printed above.
           map = (Map<String, List<String>>) smc.get( MessageContext.HTTP_REQUEST_HEADERS );
        } 
        else 
        {
           out.println( "\nInbound message:" );
           map = (Map<String, List<String>>) smc.get( MessageContext.HTTP_RESPONSE_HEADERS );
        }

        // The header map can be absent from the context, for example outside an HTTP transport, so
        // it is checked before iterating.
        if( map != null )
        {
            Set<String> keys = map.keySet();
            for( String key : keys ) 
            {
               LOG.debug( "key :{} ============", key );

               List<String> values = map.get( key );
               for( String value : values ) 
               {
                  LOG.debug( "value :{} ============", value );
               }
            }
        }

        SOAPMessage soapMsg = smc.getMessage();


        try 
        {
            // Failures while writing are printed rather than thrown, so the handler still returns
            // true.
            soapMsg.writeTo(out);
            out.println("");
        } 
        catch (Exception e) 
        {	
            out.println("Exception in handler: " + e);
        }
    }

    /**
     * Scans the map linearly and returns the first entry whose key equals the name ignoring case,
     * or null if none matches. For example, "content-type" matches "Content-Type".
     */
    @Nullable
    private List<String> getHTTPHeader (Map<String, List<String>> headers, String header) 
    {        
       for (Map.Entry<String, List<String>> entry : headers.entrySet()) 
       {            
          String name = entry.getKey();            
          if (name.equalsIgnoreCase (header)) 
          {                
             return entry.getValue();            
          }        
       }        
       return null;    
    }
}
