/*
 * A JAX-WS LogicalHandler that traces each callback to standard output with entry and exit lines
 * tagged by handlerName. For normal messages it also prints the direction and the payload
 * serialized as XML. handlerName stays null until setHandlerName is called, so earlier traces
 * print "null". The container runs myInit and myDestroy through the @PostConstruct and @PreDestroy
 * annotations. The raw MessageContext overloads cast their argument and delegate to the typed
 * handle methods, and every handle method returns true so processing continues.
 */
package eu.belmetia.soapgui.wsdl;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.LogicalMessage;
import javax.xml.ws.handler.LogicalHandler;
import javax.xml.ws.handler.LogicalMessageContext;
import javax.xml.ws.handler.MessageContext;

public class ServerLogicalHandlerBase implements LogicalHandler {
    private String handlerName = null;

    public void setHandlerName(String h) {
        handlerName = h;
    }
    
    public String getHandlerName() {
        return handlerName;
    }

    @PostConstruct
    public void myInit() {
        System.out.println("in "+ handlerName + ":myInit");
        System.out.println("exiting "+ handlerName + ":myInit");
    }

    @PreDestroy
    public void myDestroy() {
        System.out.println("in "+ handlerName + ":myDestroy");
        System.out.println("exiting "+ handlerName + ":myDestroy");
    }


    public boolean handleMessage(LogicalMessageContext context) {
        System.out.println("in "+ handlerName + ":handleMessage");
            // Unboxing relies on the runtime having set the outbound property: true means
            // outbound, false means inbound.
            boolean direction = ((Boolean)context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY)).booleanValue();
        if(direction)
            System.out.println("direction = outbound");
        else
            System.out.println("direction = inbound");

        dumpMsg(context);
                System.out.println("exiting "+ handlerName + ":handleMessage");

        return true;
    }

    public void close(MessageContext context) {
        System.out.println("in "+ handlerName + ":close");
        //do nothing
                System.out.println("exiting "+ handlerName + ":close");

    }
    /**
     * Faults are only traced; their payload is not dumped.
     */
    public boolean handleFault(LogicalMessageContext context) {
        System.out.println("in "+ handlerName + ":handleFault");
        //do nothing
                System.out.println("exiting "+ handlerName + ":handleFault");

        return true;
    }


    /**
     * The cast to LogicalMessageContext sits inside the try, so a wrong context type, like a
     * serialization failure, is printed as a stack trace and the method still reaches its exit
     * trace.
     */
    public void dumpMsg(MessageContext context) {
        System.out.println("in "+ handlerName + ":dumpMsg");
        try {
            LogicalMessageContext lmc =
                (LogicalMessageContext) context;
            LogicalMessage lm = lmc.getMessage();
            // A missing message and a missing payload print different lines, so the output shows
            // which of the two was absent.
            if (lm != null) {
                Source s = lm.getPayload();
                if (s != null) {
                    System.out.println("MSG="+getSourceAsString(s));
                }else {
                    System.out.println("No message payload was present");
                }
            }else {
                System.out.println("No message was present");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("exiting "+ handlerName + ":dumpMsg");

    }

    /**
     * Builds a new identity Transformer on each call that writes XML without the declaration,
     * sending its output into an in-memory buffer.
     */
    public String getSourceAsString(Source s) throws Exception {
        System.out.println("in "+ handlerName + ":getSourceAsString");
        //simple way to get string represent of Source
         Transformer serializer = TransformerFactory.newInstance().newTransformer();
         serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
         serializer.setOutputProperty(OutputKeys.METHOD, "xml");


        // Setup output
        OutputStream out = new ByteArrayOutputStream();
        StreamResult streamResult = new StreamResult();
        streamResult.setOutputStream(out);

        serializer.transform(s, streamResult);
        System.out.println("exiting "+ handlerName + ":getSourceAsString");

        // ByteArrayOutputStream.toString decodes the buffered bytes with the platform default
        // charset.
        return streamResult.getOutputStream().toString();
    }

    /**
     * Raw MessageContext overloads: through the raw LogicalHandler type the framework calls these,
     * so they hand the context on to the LogicalMessageContext overloads above.
     */
    public boolean handleFault(MessageContext context) {
        // A context that is not a LogicalMessageContext makes this cast throw ClassCastException
        // before any trace is printed.
        return handleFault((LogicalMessageContext) context);
    }

    public boolean handleMessage(MessageContext context) {
        return handleMessage((LogicalMessageContext) context);
    }

}
