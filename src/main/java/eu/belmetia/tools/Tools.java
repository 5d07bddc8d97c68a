package eu.belmetia.tools;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Small static helpers shared by the SoaMoa packages.
 */
public class Tools {
	private static Logger logger=LoggerFactory.getLogger(Tools.class);

	private Tools(){
	}

	/**
	 * Returns the stack trace of t as printed by printStackTrace, causes included.
	 */
	public static String getStackTrace(Throwable t){
		StringWriter writer=new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * Makes a name usable as part of a file name: '/', '\', '<', '>' and ' ' each become '_',
	 * e.g. "a/b c" gives "a_b_c".
	 */
	public static String getPathString(String text){
		// The regex "\\\\" matches one backslash. Other characters, such as ':' or '*', pass
		// unchanged.
		String ret=text.replaceAll("[/\\\\<> ]", "_");
		logger.trace("getPathString :{} -> {}",text,ret);
		return ret;
	}
}
