/*
 * Base class for the dialog's input widgets: each instance creates a three-column Group inside the
 * composite its parent supplies for the label, places a label in it and colours both from the
 * project's "styleSettings"/"colorSettings" preferences for the given tab. Subclasses add their
 * own controls to getComposite() and implement getText and setText. The background found after
 * construction is kept in oldColor so that signal can flash the group red and then restore it.
 */
package eu.belmetia.soapgui.ui;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.conf.ProjectPreferences;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;
import eu.belmetia.soapgui.graphics.Graphics;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SoapGuiWidget extends SoapGuiMinimizeWidget implements SoapGuiWidgetI {

	private static Logger logger = LoggerFactory.getLogger(SoapGuiWidget.class);

	/**
	 * Suffix appended by setLabel and removed again by getLabel.
	 */
	private static final String colon = " :";
	private Label label;
	private Group composite;
	private Color oldColor;

	public SoapGuiWidget(SoapGuiWidgetI parent, int style, int tab, PreferencePath preferencePath, String labelText, String toolTip) {
		super();
		logger.debug("create widget :"+label);
		// The parent decides where the new group goes; the label text is passed so it can pick a
		// position.
		composite = new Group(parent.getCompositeForInsert(labelText), Graphics.getWidgetStyle());
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalSpan = 1;
		gridData.verticalSpan = 2;
		composite.setLayoutData (gridData);
		GridLayout gl = new GridLayout();
		gl.numColumns = 3;
		composite.setLayout(gl);
		label = new Label(composite, Graphics.getLabelStyle());
		SoapGuiDialogSettings styleSettings = ProjectPreferences.getInstance().getSettings(preferencePath, "styleSettings");
		SoapGuiDialogSettings colorSettings = styleSettings.getSection("colorSettings");
		composite.setBackground(Graphics.getGroupBackground(colorSettings, tab));
		label.setBackground(Graphics.getGroupBackground(colorSettings, tab));
		// Captured after the tab colour is applied, so signal restores the tab colour rather than
		// a default.
		this.oldColor = getComposite().getBackground();
		if (toolTip!=null && !toolTip.equals("")) {
			composite.setToolTipText(toolTip);
		}
		if (labelText!=null) {
			label.setText(labelText);
		}
		// Shrinks the group's current height by 10 pixels.
		Point size = composite.getSize();
		size.y = size.y-10;
		composite.setSize(size);
	}

	public abstract String getText();

	public abstract void setText(String text);

	/**
	 * Example: setLabel("Name") shows "Name :", and getLabel returns "Name".
	 */
	public String getLabel() {
		// Only the " :" suffix added by setLabel is cut; a text set by the constructor has none.
		String labelText = label.getText();
		if (labelText.endsWith(colon)) {
			labelText = labelText.substring(0, labelText.length() - colon.length());
		}
		return labelText;
	}

    // Specific getters and setters
	public void setLabel(String text) {
		if (label==null) {
			label = new Label(composite, Graphics.getLabelStyle());
		}
		label.setText(text + colon);
	}

	public Composite getComposite() {
		return composite;
	}

	/**
	 * A plain widget has no sub-areas, so every child goes into its own group regardless of the
	 * label.
	 */
	public Composite getCompositeForInsert(String labelText) {
		return this.composite;
	}

	public Object getData() {
		return composite.getData();
	}

	public void setData(Object data) {
		composite.setData(data);
	}

	/**
	 * The restore is queued with asyncExec, so it runs on the UI thread after the current event
	 * handling finishes, waiting 100 ms first.
	 */
	protected void signal() {
		// flash the background briefly, then restore the original color
		getComposite().setBackground(getComposite().getDisplay().getSystemColor(SWT.COLOR_RED));
		getComposite().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					Thread.sleep(100);
					getComposite().setBackground(oldColor);
				} catch (InterruptedException e) {
				}
			}
		});
	}

	@Override
	SoapGuiWidgetI getWidget() {
		return this;
	}
}
