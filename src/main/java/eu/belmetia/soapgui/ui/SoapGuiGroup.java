/*
 * Wraps an SWT Group that serves as a container for nested widgets: children are inserted straight
 * into the group, whose grid column count comes from the layout preferences. One constructor nests
 * the group inside a parent widget and takes colours and columns for the given tab level. The
 * other places a bordered top-level panel directly in a composite, spanning three columns and
 * three rows, with panel colours and columns. The group's title doubles as its text and its label.
 */
package eu.belmetia.soapgui.ui;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.conf.ProjectPreferences;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;
import eu.belmetia.soapgui.graphics.Graphics;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Layout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapGuiGroup extends SoapGuiMinimizeWidget implements SoapGuiWidgetI {
	/** Logger */
	private static Logger logger = LoggerFactory.getLogger(SoapGuiGroup.class);

	private Group group;

	private GridLayout groupLayout;

	public SoapGuiGroup(SoapGuiWidgetI parent, int style, int tab, PreferencePath preferencePath, String labelText, String toolTip) {
		Composite compositeForInsert = parent.getCompositeForInsert(labelText);

		group = new Group(compositeForInsert, style);

		SoapGuiDialogSettings styleSettings = ProjectPreferences.getInstance().getSettings(preferencePath, "styleSettings");
		SoapGuiDialogSettings colorSettings = styleSettings.getSection("colorSettings");

		// The grid data and the tab-level background are applied only when the parent's composite
		// uses a GridLayout; otherwise the group keeps the SWT defaults.
		Layout layout = parent.getComposite().getLayout();
		if (layout instanceof GridLayout) {
			GridData gridData = new GridData();
			gridData.grabExcessHorizontalSpace = false;
			gridData.grabExcessVerticalSpace = false;
			group.setLayoutData(gridData);

			group.setBackground(Graphics.getGroupBackground(colorSettings, tab));
		}

		groupLayout = new GridLayout();
		SoapGuiDialogSettings layoutSettings = styleSettings.getSection("layoutSettings");
		groupLayout.numColumns = Graphics.getGroupColumns(layoutSettings, tab);
		group.setLayout(groupLayout);
		if (toolTip != null && !toolTip.equals("")) {
			group.setToolTipText(toolTip);
		}
		if (labelText != null) {
			group.setText(labelText);
		}
		logger.debug("SoapGuiGroup created");
	}

	public SoapGuiGroup(Composite parent, PreferencePath preferencePath) {
		GridData groupGridData = new GridData(GridData.VERTICAL_ALIGN_FILL);
		groupGridData.horizontalSpan = 3;
		groupGridData.verticalSpan = 3;

		groupGridData.grabExcessHorizontalSpace = false;
		groupGridData.grabExcessVerticalSpace = false;
		
		group = new Group(parent, SWT.BORDER);
		group.setLayoutData(groupGridData);

		groupLayout = new GridLayout();
		SoapGuiDialogSettings styleSettings = ProjectPreferences.getInstance().getSettings(
				preferencePath, "styleSettings");
		SoapGuiDialogSettings colorSettings = styleSettings.getSection("colorSettings");
		SoapGuiDialogSettings layoutSettings = styleSettings.getSection("layoutSettings");
		groupLayout.numColumns = Graphics.getPanelColumns(layoutSettings);
		group.setLayout(groupLayout);
		group.setBackground(Graphics.getPanelBackground(colorSettings));
	}

	public String getLabel() {
		return group.getText();
	}
	
	public String getText() {
		return group.getText();
	}
	public void setLabel(String labelText) {
		group.setText(labelText);
	}

	/**
	 * A null title is logged at debug level and is not passed to SWT.
	 */
	public void setText(String text) {
		if(text == null){
			logger.debug("Null value for {}", getText());
			return;
		}
		group.setText(text);
	}

	public Composite getComposite() {
		return group;
	}

	public Object getData() {
		return group.getData();
	}
	
	public void setData(Object data) {
		group.setData(data);
		
	}

	/**
	 * Returning itself lets the DisposeListener created by setMinimize mark this group as
	 * minimalized when it is hidden.
	 */
	SoapGuiWidgetI getWidget() {
		return this;
	}

	/**
	 * The label is ignored: unlike a choice, a group creates no tab, so every child shares the
	 * same grid.
	 */
	public Composite getCompositeForInsert(String labelText) {
		return getComposite();
	}

}
