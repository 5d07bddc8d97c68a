/*
 * Presents alternative content as the tabs of an SWT TabFolder placed in the parent's insert
 * composite: each getCompositeForInsert call appends a tab item with its own grid-laid composite,
 * so children inserted afterwards land on that new tab. The list of composites is kept in the same
 * order as the tab items, which lets getComposite and getData map the folder's selected index to
 * the matching composite. Colour and column settings are read once in the constructor and reused
 * for every tab. The choice holds no text or label of its own.
 */
package eu.belmetia.soapgui.ui;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.conf.ProjectPreferences;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;
import eu.belmetia.soapgui.graphics.Graphics;
import eu.belmetia.soapgui.wsdl.WsdlObject;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapGuiChoice extends SoapGuiMinimizeWidget implements SoapGuiWidgetI {
	/** Logger */
	private static Logger logger = LoggerFactory.getLogger(SoapGuiChoice.class);

	TabFolder tabFolder;

	private int tab;

	/**
	 * Grows by one per tab, in tab order, so an index from getSelectionIndex addresses the
	 * composite shown on that tab.
	 */
	private ArrayList<Composite> composites;

	private Object data;

	private SoapGuiDialogSettings colorSettings;

	private SoapGuiDialogSettings layoutSettings;

	public SoapGuiChoice(SoapGuiWidgetI parent, int style, int tab,
			PreferencePath preferencePath, String labelText, String toolTip) {
		tabFolder = new TabFolder(parent.getCompositeForInsert(labelText), Graphics
				.getChoiceFieldStyle());

		this.tab = tab;
		composites = new ArrayList<Composite>();

		SoapGuiDialogSettings styleSettings = ProjectPreferences.getInstance().getSettings(
				preferencePath, "styleSettings");
		colorSettings = styleSettings.getSection("colorSettings");
		layoutSettings = styleSettings.getSection("layoutSettings");
		tabFolder.setBackground(Graphics.getGroupBackground(colorSettings, tab));

		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});
		logger.debug("Combo created :");
	}

	/**
	 * Selects the tab whose title equals the object's name; with several matches the last one
	 * wins, and with none the selection is left as it was.
	 */
	public void setTabActive(WsdlObject wsdlObject) {
		for (TabItem tabItem : tabFolder.getItems()) {
			String objectName = tabItem.getText();
			if (objectName.equals(wsdlObject.getName())) {
				tabFolder.setSelection(tabItem);
			}
		}
	}

	public Composite getCompositeForInsert(String labelText) {
		TabItem tabItem = new TabItem(tabFolder, SWT.NULL);
		if (labelText != null) {
			tabItem.setText(labelText);
		}
		Composite composite = new Composite(tabFolder, SWT.NULL);
		composite.setBackground(Graphics.getGroupBackground(colorSettings, tab));
		tabItem.setControl(composite);

		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = Graphics.getGroupColumns(layoutSettings, tab);
		composite.setLayout(groupLayout);
		composites.add(composite);
		// Tabs take the value of the data field, which setData assigns along with the folder's.
		composite.setData(data);
		tabFolder.pack();
		return composite;
	}

	/**
	 * Before any tab exists the folder itself is returned, so callers still get a composite to
	 * work with.
	 */
	public Composite getComposite() {
		if (composites.size() > 0) {
			int selectedChoice = tabFolder.getSelectionIndex();
			return composites.get(selectedChoice);
		}
		return tabFolder;
	}

	public void setComposite(Composite composite) {
		logger.error("Sollte nicht passieren");
	}

	public String getText() {
		return "";
	}

	public void setText(String text) {
	}

	SoapGuiWidgetI getWidget() {
		return null;
	}

	public Object getData() {
		if (composites.size() > 0) {
			int selectedChoice = tabFolder.getSelectionIndex();
			Composite composite = composites.get(selectedChoice);
			return composite.getData();
		}
		return data;
	}

	public String getLabel() {
		return null;
	}

	/**
	 * Earlier tabs keep the data they were given when they were created; only tabs added after
	 * this call pick up the new value.
	 */
	public void setData(Object data) {
		this.data = data;
		tabFolder.setData(data);
	}

	public void setLabel(String text) {
	}

}
