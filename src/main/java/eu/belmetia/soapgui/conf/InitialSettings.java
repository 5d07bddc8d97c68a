/*
 * Builds a default settings tree. The constructor creates a root section with the given name, then
 * attaches a layout section that holds column counts keyed by index and a color section that holds
 * hex color strings. The public constants are the section and key names that callers use to read
 * these values back.
 */
package eu.belmetia.soapgui.conf;

import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * It sets-up the default SoaMoa initial settings  
 *
 */
public class InitialSettings {
	public static final String layoutSettings="layoutSettings";
	public static final String colorSettings="colorSettings";
	public static final String columnCount="columnCount";
	public static final String panelBackground="panelBackground";
	public static final String groupBackground="groupBackground";
	public static final String optionalElementSign="optionalElementSign";
    /**
     * Root section built by the constructor; setSettings replaces it as a whole.
     */
    SoapGuiDialogSettings settings;
    
    public SoapGuiDialogSettings getSettings() {
		return settings;
	}

	public void setSettings(SoapGuiDialogSettings settings) {
		this.settings = settings;
	}

	public InitialSettings(String name){
    	settings=new SoapGuiDialogSettings(name);
    	
    	// default column counts
    	IDialogSettings layoutSettings=new SoapGuiDialogSettings(InitialSettings.layoutSettings);
    	// Keys are the column-count name plus a bracketed index, so columnCount[1] maps to 2;
    	// indices 0 to 3 are filled.
    	layoutSettings.put(columnCount+"[0]", 1);
    	layoutSettings.put(columnCount+"[1]", 2);
    	layoutSettings.put(columnCount+"[2]", 1);
    	layoutSettings.put(columnCount+"[3]", 1);
    	settings.addSection(layoutSettings);
    	
//		<colorSettings>
//		  <panelBackground>BEBEFA</panelBackground>
//		  <groupBackground>E6E6FA</groupBackground>
//		  <optionalElementSign>1E90FF</optionalElementSign>
//		</colorSettings>
    	IDialogSettings colorSettings=new SoapGuiDialogSettings(InitialSettings.colorSettings);
    	// Colors are stored as six-digit hex strings, in the XML shape sketched above.
    	colorSettings.put(panelBackground, "BEBEFA");
    	colorSettings.put(groupBackground, "E6E6FA");
    	colorSettings.put(optionalElementSign, "1E90FF");
    	settings.addSection(colorSettings);
    	
    	IDialogSettings networkSettings=new SoapGuiDialogSettings("networkSettings");
    	networkSettings.put("http-proxy-host",1);
    	networkSettings.put("http-proxy-port",2);
    	networkSettings.put("http-proxy-user",2);
    	networkSettings.put("http-proxy-password",2);
    	settings.addSection(layoutSettings);
    }
}
