/*
 * Contract for objects that own a settings section and a preference path.
 */
package eu.belmetia.soapgui.conf;

public interface WithSettings {
    public SoapGuiDialogSettings getSettings();
    public void setSettings(SoapGuiDialogSettings setting);
    public String getSectionName(boolean onlyProject);
    public PreferencePath getPath();
}
