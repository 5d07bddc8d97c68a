/*
 * Contract shared by the dialog's widgets: text and label access, the composite that holds the
 * widget and receives children, attached data, and the minimize state used when sections are shown
 * or hidden.
 */
package eu.belmetia.soapgui.ui;

import eu.belmetia.soapgui.conf.PreferencePath;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public interface SoapGuiWidgetI {

	public String getText();

	public void setText(String text);

	public String getLabel();

	public void setLabel(String text);

	public Composite getComposite();

	public Composite getCompositeForInsert(String labelText);

	public void setData(Object data);

	public Object getData();

	public void setMinimize(boolean minimalize, Shell shell, PreferencePath preferencePath);

	public boolean isMinimalized();

	public boolean isMinimalizebar();

	public void setMinimalized(boolean minimalized);

}
