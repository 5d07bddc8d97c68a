/*
 * Offers a fixed list of strings in an SWT Combo inside the base widget's composite; the value
 * read and written is the combo's text.
 */
package eu.belmetia.soapgui.ui;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.graphics.Graphics;

import org.eclipse.swt.widgets.Combo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class SoapGuiChoiceList extends SoapGuiWidget {
	/** Logger */
	private static Logger logger = LoggerFactory.getLogger(SoapGuiTextWidget.class);

	Combo combo;

	public SoapGuiChoiceList(SoapGuiWidgetI parent,	int tab, Element soapElement, String[] choices, int style, PreferencePath preferencePath, String labelText, String toolTip) {
		super(parent, style, tab, preferencePath, labelText, toolTip);
		combo = new Combo(getComposite(), Graphics.getChoiceFieldStyle());
		logger.debug("SoapGuiChoiceList created :");
		setChoice(choices);
	}

	public String getText() {
		return combo.getText();
	}

	public void setText(String text) {
		combo.setText(text);
	}

	/**
	 * Items are appended and never cleared, so a second call after construction adds its strings
	 * after those already listed.
	 */
	public void setChoice(String[] text) {
		for (int i = 0; i < text.length; i++) {
			combo.add(text[i]);
		}
	}
}
