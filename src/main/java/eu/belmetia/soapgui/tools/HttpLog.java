/*
 * A PrintStream that, once setHttpLog installs it as System.out, collects every byte printed to
 * standard output in a shared static buffer. At each newline it logs the buffer's entire contents
 * at debug level. begin swaps in an empty buffer, and both getters return the current buffer's
 * text.
 */
package eu.belmetia.soapgui.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpLog extends PrintStream
{

	public HttpLog(OutputStream outstream) {
		super(outstream);
	}

	private static Logger LOG = LoggerFactory.getLogger(HttpLog.class);
	/**
	 * All state is static, so every caller shares one buffer, and begin replaces it for everyone.
	 */
	private static ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
	private static OutputStream out = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				// Bytes are kept and decoded together, with the charset this PrintStream encodes in.
				outBuffer.write(b);
				if( b == '\n') {
					// The whole buffer is logged, not just the new line: after "a\nb\n" the second
					// debug message shows both lines.
					LOG.debug("outBuffer :'{}'", outBuffer.toString());
				}
			}
		};
	private static HttpLog outInstance = new HttpLog(out); 

	// Call this to set the log recorder active
	public static void setHttpLog() {
		System.setOut(outInstance);
	}

	public static void begin() {
		outBuffer = new ByteArrayOutputStream();
	}

	public static  String getErrBuffer() {
		return outBuffer.toString();
	}
	public static  String getOutBuffer() {
		return outBuffer.toString();
	}
}
