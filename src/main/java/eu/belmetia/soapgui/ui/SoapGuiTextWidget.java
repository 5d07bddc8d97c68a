/*
 * Single-line text field widget: a Text control placed in the group built by SoapGuiWidget, whose
 * text is exposed through getText and setText.
 */
package eu.belmetia.soapgui.ui;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.graphics.Graphics;

import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapGuiTextWidget extends SoapGuiWidget {

	private static Logger logger = LoggerFactory.getLogger(SoapGuiTextWidget.class);
	protected Text text;

	public SoapGuiTextWidget(SoapGuiWidgetI parent, int style, int tab, PreferencePath preferencePath, String labelText, String toolTip) {
		super(parent, style, tab, preferencePath, labelText, toolTip);
		// The edit style comes from Graphics; the field fills its grid cell vertically.
		text = new Text(getComposite(), Graphics.getEditFieldStyle());
		GridData textGridData = new GridData(GridData.VERTICAL_ALIGN_FILL);
		text.setLayoutData(textGridData);
		// A tooltip is only set when one is given and non-empty.
		if (toolTip!=null && !toolTip.equals("")) {
			text.setToolTipText(toolTip);
		}
		logger.debug("SoapGuiTextWidget created");
	}

	@Override
	public String getText() {
		return text.getText();
	}

	@Override
	public void setText(String text) {
		this.text.setText(text);
	}

	/**
	 * Lets callers check edits before they are applied, for example to reject characters by
	 * clearing the event's doit flag.
	 */
	public void addVerifyListener(VerifyListener listener) {
		this.text.addVerifyListener(listener);
	}
}
