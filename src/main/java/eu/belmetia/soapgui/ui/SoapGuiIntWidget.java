/*
 * Restricts a text field to characters that can appear in a number. Other characters are rejected
 * at input time by a verify listener, which calls signal on the widget for each rejection.
 */
package eu.belmetia.soapgui.ui;

import eu.belmetia.soapgui.conf.PreferencePath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapGuiIntWidget extends SoapGuiTextWidget {
	private static Logger logger = LoggerFactory.getLogger(SoapGuiIntWidget.class);

	private static class IntListener implements VerifyListener {
		SoapGuiIntWidget soapGuiIntWidget;

		IntListener(SoapGuiIntWidget soapGuiIntWidget) {
			this.soapGuiIntWidget = soapGuiIntWidget;
		}

		/**
		 * Digits 0 to 9, comma, minus, plus, point, backspace, delete and a character of 0 pass;
		 * anything else, such as a letter, sets doit to false so the text is not changed.
		 */
		public void verifyText(VerifyEvent event) {
			// 48, 57
			if (!(event.character >= 48 && event.character <= 57 || event.character == ','
					|| event.character == 45 /* '-' */|| event.character == '+'
					|| event.character == '.' || event.character == (char) 0
					|| event.character == SWT.BS || event.character == SWT.DEL)) {
				event.doit = false;
				logger.debug("set RED");
				soapGuiIntWidget.signal();
			}
		}

	}

	public Color oldColor;

	public SoapGuiIntWidget(SoapGuiWidgetI parent, int style, int tab,
			PreferencePath preferencePath, String labelText, String toolTip) {
		super(parent, style, tab, preferencePath, labelText, toolTip);
		IntListener intListener = new IntListener(this);
		addVerifyListener(intListener);
		// oldColor keeps the composite's background as it was at construction time.
		oldColor = getComposite().getBackground();
		logger.debug("SoapGuiIntWidget created");
	}
}
