/*
 * Static helpers that turn dialog settings into SWT colors and column counts, give fixed style
 * bits for widgets, and load shared icons. Colors are stored as six-digit hex strings, and
 * getColor makes a new Color on the current display on every call.
 */
package eu.belmetia.soapgui.graphics;

import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class Graphics {

    public static Color getPanelBackground(IDialogSettings dialogSettings) {
        // A key with no value gives null here, and getColor then throws NullPointerException.
        String colorName = dialogSettings.get("panelBackground");

        return Graphics.getColor(colorName);
    }

    /**
     * Reads the first six characters as red, green and blue hex pairs, so "1A2B3C" gives RGB(26,
     * 43, 60); shorter strings or non-hex digits throw.
     */
    public static Color getColor(String colorName) {
        return new Color(Display.getCurrent(),
                new RGB(Integer.parseInt(colorName.substring(0, 2),16), 
                        Integer.parseInt(colorName.substring(2, 4),16),
                        Integer.parseInt(colorName.substring(4, 6),16)));
    }

    public static Color getGroupBackground(IDialogSettings dialogSettings, int tab) {
        String colorName = dialogSettings.get("groupBackground");

        return Graphics.getColor(colorName);
    }

    public static Color getBubbleColor(SoapGuiDialogSettings colorSettings) {
        String colorName = colorSettings.get("optionalElementSign");

        return Graphics.getColor(colorName);
    }

    public static int getGroupColumns(IDialogSettings dialogSettings, int tab) {
        // Tabs above 3 share the last key, so tab 5 reads "columnCount[3]".
        if (tab > 3) {
            tab = 3;
        }
        return dialogSettings.getInt("columnCount[" + tab + "]");
    }

    public static int getPanelColumns(IDialogSettings soapAnalyserDialogSettings) {
        // Same key that getGroupColumns reads for tab 0.
        return soapAnalyserDialogSettings.getInt("columnCount[0]");
    }

    public static int getWidgetStyle() {
        return 0;
    }

    public static int getLabelStyle() {
        return 0;
    }

    public static int getEditFieldStyle() {
        return SWT.BORDER;
    }

    public static int getChoiceFieldStyle() {
        // Choice fields cannot be typed into, only picked from.
        return SWT.READ_ONLY;
    }

    public static Image getMoaIcon() {
        return getIcon("icons/moaicon16.gif");
    }

    /**
     * The bundled icon of that name, made once per display and disposed with it; callers share it
     * and must not dispose it.
     */
    public static Image getIcon(String name) {
        ResourceManager resources = JFaceResources.getResources(Display.getCurrent());
        // The file is looked up relative to this class's package.
        ImageDescriptor descriptor = ImageDescriptor.createFromFile(Graphics.class, name);
        Image image = (Image) resources.find(descriptor);
        // find only returns an image the display's manager already holds; otherwise createImage
        // makes and registers one.
        return image != null ? image : resources.createImage(descriptor);
    }

}
