/*
 * Command and message ids that actions pass to setId and setActionDefinitionId to link menu
 * entries with workbench commands.
 */
package eu.belmetia.soapgui.soapgui_pr;

/**
 * Command ID definitions for file menu
 */
public interface ICommandIds {
	/**
	 * For new and remove, the plain id is the definition id and the Message id the action id.
	 */
	final static String CMD_PREFERENCES = "soapgui.preferences";
	final static String CMD_PREFERENCES_MESSAGE = "soapgui.preferencesMessage";
	final static String CMD_NEW_WSDL = "soapgui.new";
	final static String CMD_NEW_WSDL_MESSAGE = "soapgui.newMessage";
	final static String CMD_REMOVE_WSDL = "soapgui.remove";
	final static String CMD_REMOVE_WSDL_MESSAGE = "soapgui.removeMessage";

}
