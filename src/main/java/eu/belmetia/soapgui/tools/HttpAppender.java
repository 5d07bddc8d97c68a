/*
 * Callback interface that receives a block of text as a StringBuffer through write.
 */
package eu.belmetia.soapgui.tools;

public interface HttpAppender {
	public void write( StringBuffer text);
}
