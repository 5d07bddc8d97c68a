/*
 * A single-connection TCP relay that sits on a free local port between an HTTP client and a target
 * URL. The constructor connects to the target and binds the first local port from 4444 upward that
 * accepts a ServerSocket. Run, on this thread, accepts one client and starts two relay threads
 * that share the socket streams in fields. The receiver copies target bytes to the client. The
 * sender reads the request header byte by byte, swaps the Host header from the proxy address to
 * the target's, then forwards it and everything after. close interrupts both relays and closes the
 * sockets.
 */
package eu.belmetia.soapgui.tools;

import com.sun.xml.ws.api.EndpointAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TCPProxy extends Thread
{
    
	private static Logger LOG = LoggerFactory.getLogger(TCPProxy.class);
    private static int SOCKET_PORT_BEGIN = 4444;
    private static int SOCKET_PORT_END = 90000;
    
    private int port;
    private ServerSocket proxyServerSocket = null;
    private Socket targetSocket = null;
    private Socket proxySocket;
    private InputStream proxyIn;
    private OutputStream proxyOut;
    private InputStream targetIn;
    private OutputStream targetOut;
    /**
     * Holds the exception from connecting to the target or from accepting the client; isOK reads
     * it.
     */
    private Exception exp = null;
    private URL url = null;
    private URL targetURL = null;
    private boolean onlyBuffer = false;
    
    /**
     * Interrupting does not unblock socket reads; closing the sockets is what ends the relay
     * threads. Sockets that were never opened (no client yet, target unreachable) are skipped.
     */
    public void close ()
    {
    	LOG.debug("close sockets");
    	try {
    		LOG.debug("sender.join");
    		sender.interrupt();
    		LOG.debug("receiver.join");
    		receiver.interrupt();
    		LOG.debug("targetSocket.close");
			if (targetSocket != null) targetSocket.close();
			if (proxySocket != null) proxySocket.close();
			LOG.debug("proxyServerSocket.close");
			proxyServerSocket.close();
		} catch (Exception e) {
			LOG.error("TCPProxy::close", e);
		}
    }
	@Override
	public void run() {
        try
        {
            // Blocks until one client connects; a proxy instance serves only this one connection.
            proxySocket = proxyServerSocket.accept();
            proxyIn = proxySocket.getInputStream();
            proxyOut = proxySocket.getOutputStream();
            targetIn = targetSocket.getInputStream();
            targetOut = targetSocket.getOutputStream();
            // The relay threads read the stream fields, so all four must be assigned before either
            // thread starts.
            sender.start();
            receiver.start();
        }
        catch(IOException e)
        {
            LOG.error("Error :'{}'", e);
            exp = e;
        }
        // Run returns here while the two relay threads keep copying.
        LOG.debug("Handling client at '{}'", url);
    }
	
    /**
     * Copies target-to-client bytes until the target closes its side; an IOException ends the loop
     * silently.
     */
    Thread receiver = new Thread()
    {
    	@Override
        public void run()
        {
        	try {
        	setName("TCPProxy-receiver");
        	int recvMsgSize = 0;
            byte[] byteBuffer = new byte[10000];
            LOG.debug("waiting for receiver");
            while ((recvMsgSize = targetIn.read(byteBuffer)) != -1) {
            	LOG.trace("receive :'{}'", new String(byteBuffer));
            	proxyOut.write(byteBuffer, 0, recvMsgSize);
            }
        	} catch( IOException e) 
        	{}
        }
    };
    /**
     * Buffers the request header so the Host line can be rewritten before anything reaches the
     * target.
     */
    Thread sender = new Thread()
    {
    	@Override
        public void run()
        {
        	try {
        	setName("TCPProxy-sender");
        	int recvMsgSize = 0;
            byte[] byteBuffer = new byte[300];
            LOG.trace("waiting for sender");
            StringBuffer buffer = new StringBuffer();
            Timeout timeout = null;
            boolean headerFound = false;
            int character; 
            // Read the HTTP header until the empty line or the timeout
            while ((character = proxyIn.read()) != -1) {
            	buffer.append((char) character);
            	if( buffer.length() > 4) {
            		// Searching only from length-5 checks just the tail, so the blank line ending
            		// the header is found as soon as its last byte arrives, without rescanning
            		// earlier text.
            		int pos = buffer.indexOf("\r\n\r\n", buffer.length() - 5);
            		if( pos >=0) {
            			LOG.trace("header found :'{}'", new String(byteBuffer));
            			headerFound = true;
            			break;
            		}
            	}
            	// The 2000 ms timer starts with the first byte and is checked only as further
            	// bytes arrive; on expiry the partial header is forwarded unchanged.
            	if( timeout == null)
            		timeout = new Timeout(2000);
            	else if( timeout.isOut())
            	{
            		LOG.trace("timeout :'{}'", new String(byteBuffer));
            		break;
            	} 
            }
            if( headerFound) {
	            // Rewrite the Host header to point at the target
	            String localAddress = "Host: " + url.getHost()+ ":" + url.getPort();
	            String targetAddress = "Host: " +targetURL.getHost()+ ":" + getPort(targetURL.toString());
	            int posHost = buffer.indexOf(localAddress);
	            if( posHost >= 0) {
	            	LOG.trace("vor replace len {}, :'{}'", buffer.length(), buffer);
	            	buffer.replace(posHost, posHost + localAddress.length(), targetAddress);
	            	LOG.trace("replaced len {}, :'{}'", buffer.length(), buffer);
	            }
            }
            // Each char holds one byte read above, so ISO-8859-1 gives the same bytes back.
            byte[] bytes = buffer.toString().getBytes(StandardCharsets.ISO_8859_1); 
            // The possibly rewritten header goes first; the loop below then copies the rest raw
            // until the client closes.
            targetOut.write(bytes, 0, bytes.length);
            while ((recvMsgSize = proxyIn.read(byteBuffer)) != -1) {
        		targetOut.write(byteBuffer, 0, recvMsgSize);
        	}
        	} catch( IOException e) 
        	{}
        }
    };
    /**
     * Constructor
     * @param targetURLText
     */
    public TCPProxy( String targetURLText)
    {
    	
    	// A malformed target URL returns before any port is bound, leaving url null so isOK is
    	// false.
    	try {
			targetURL = new URL( targetURLText);
		} catch (MalformedURLException e) {
			return;
		}
    	// Host and port come from EndpointAddress parsing, with getPort supplying the protocol
    	// default when the URL has none.
    	String targetHost = getHost( targetURLText);
    	int targetPort = getPort( targetURLText);
 	
        try {
        	// A failed connection is stored in exp (isOK is then false), but the proxy port is still opened.
        	targetSocket = new Socket(targetHost, targetPort);
		} catch (UnknownHostException e1) {
			exp = e1;
		} catch (IOException e1) {
			exp = e1;
		}
        // Create Proxy Server
        for (int p = SOCKET_PORT_BEGIN; proxyServerSocket == null && p < SOCKET_PORT_END;  p++) {
            try {
				proxyServerSocket = new ServerSocket(p);
				port = p;
				url = new URL("http://localhost:" + port);
			} catch (IOException e) {
			}
        }
    }
    public static int getPort( String targetURL)
    {
		try {
			EndpointAddress endpointAddress = new EndpointAddress( targetURL);
			URL endpointURL = endpointAddress.getURL();
			int endpointPort = endpointURL.getPort();
			// No explicit port: use the protocol's default port
			return endpointPort != -1 ? endpointPort : endpointURL.getDefaultPort();
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return 80;
		}
    }
    public static String getHost( String targetURL)
    {
		// On a parse error the input string itself is returned as the host.
		try {
			EndpointAddress endpointAddress = new EndpointAddress( targetURL);
			return endpointAddress.getURL().getHost();
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return targetURL;
		}
    }
    public URL getURL()
    {
    	return url;
    }
    /**
     * Ist die Instanz in einen rechtlichen Zustand?
     * @return true wenn die Instanz fehlerlos ist.
     */
    public boolean isOK()
    {
    	// True only when a local port was bound and neither the target connection nor the client
    	// accept failed.
    	if( url != null && exp == null)
    		return true;
    	return false;
    }
    /**
     * Liefere den Endpoint.
     * @return den Endpoint.
     */
    public String getEndpoint()
    {
    	String endPoint = url.toString();
    	if( targetURL != null && targetURL.getFile() != null)
    		endPoint += targetURL.getFile();
    	LOG.debug("Proxy endpoint:'{}'", endPoint);
    	return endPoint;
    }
}
