/*
 * Builds the comment header for generated scripts: title, user.name property and current time.
 */
package eu.belmetia.soapgui.wsdl;

import java.util.Date;

public class Scripts {
	public static String getHeader(String title) {
		return "/* Generated " + title + " by SoaMoa, :" + System.getProperty("user.name") + " at "
				+ new Date() + " */\n\n";
	}
}
