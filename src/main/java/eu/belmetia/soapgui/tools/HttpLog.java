package eu.belmetia.soapgui.tools;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Print stream that captures anything written to System.out into a shared buffer once setHttpLog
 * has run.
 */
public class HttpLog extends PrintStream
{

	public HttpLog(OutputStream outstream) {
		super(outstream);
	}

	private static Logger LOG = LoggerFactory.getLogger(HttpLog.class);
	private static StringBuffer outBuffer = new StringBuffer();
	private static OutputStream out = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				// Each byte becomes one char, so multi-byte characters end up split.
				outBuffer.append((char) b);
				if( b == '\n') {
					LOG.debug("outBuffer :'{}'", outBuffer.toString());
				}
			}
		};
	private static HttpLog outInstance = new HttpLog(out); 

	// Call this to set the log recorder active
	public static void setHttpLog() {
		System.setOut(outInstance);
	}

	/**
	 * Starts a new capture; earlier output is dropped.
	 */
	public static void begin() {
		outBuffer = new StringBuffer();
	}

	/**
	 * Returns the same buffer as getOutBuffer; stderr is not captured.
	 */
	public static  String getErrBuffer() {
		return outBuffer.toString();
	}
	public static  String getOutBuffer() {
		return outBuffer.toString();
	}
}
