/*
 * Shows a boolean value as an SWT check box placed in the composite that the base widget builds,
 * and converts between its selection state and the strings "true" and "false".
 */
package eu.belmetia.soapgui.ui;

import eu.belmetia.soapgui.conf.PreferencePath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapGuiBooleanWidget extends SoapGuiWidget {
	/** Logger */
	private static Logger logger = LoggerFactory.getLogger(SoapGuiBooleanWidget.class);

	private Button checkButton;

	public SoapGuiBooleanWidget(SoapGuiWidgetI parent, int style, int tab,
			PreferencePath preferencePath, String labelText, String toolTip) {
		super(parent, style, tab, preferencePath, labelText, toolTip);
		checkButton = new Button(getComposite(), SWT.CHECK);
		logger.debug("SoapGuiBooleanWidget created");
	}

	public String getText() {
		String textVal;
		if (checkButton.getSelection() == true) {
			textVal = "true";
		} else {
			textVal = "false";
		}
		return textVal;
	}

	public void setText(String text) {
		// Only the exact lower-case "true" checks the box; "TRUE", "1" or any other text clears
		// it, and text must not be null.
		boolean status = text.equals("true");
		checkButton.setSelection(status);
	}

}
