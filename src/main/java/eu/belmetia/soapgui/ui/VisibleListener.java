/*
 * Selection listener that reveals a composite and every nested composite below it. For each level
 * it shows the control, clears its GridData exclude flag, marks a SoapGuiWidgetI stored as its
 * data as not minimized, and re-lays out and packs the parent before descending.
 */
package eu.belmetia.soapgui.ui;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class VisibleListener implements SelectionListener {

	private Composite composite;

	public VisibleListener(Composite composite) {
		this.composite = composite;
	}

	/**
	 * Recursion is depth-first over child composites only; other controls keep their own
	 * visibility.
	 */
	private void makeAllVisible(Composite comp) {
		// make widget with all children parents visible
		comp.setVisible(true);
		// With exclude left true, the grid layout would still reserve no space for the control
		// even though it is visible.
		GridData gridData = (GridData)comp.getLayoutData();
		if (gridData!=null) {
			gridData.exclude = false;
		}
		if (comp.getData() instanceof SoapGuiWidgetI) {
			SoapGuiWidgetI soapGuiWidget = (SoapGuiWidgetI)comp.getData();
			soapGuiWidget.setMinimalized(false);
		}
		// repack parent
		Composite p = comp.getParent();
		p.layout(true);
		p.pack();
		for (Control control : comp.getChildren()) {
			if (control instanceof Composite) {
				Composite c = (Composite)control;
				makeAllVisible(c);
			}
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		makeAllVisible(composite);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		makeAllVisible(composite);
	}

}
