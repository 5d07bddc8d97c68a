/*
 * Supplies groups and choices with hiding on double click and with two flags: subclasses provide
 * their composite and widget, and setMinimize attaches a DisposeListener and a paint listener to
 * that composite. The minimalized flag is written through setMinimalized, which the
 * DisposeListener calls when it hides the composite.
 */
package eu.belmetia.soapgui.ui;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.conf.ProjectPreferences;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;
import eu.belmetia.soapgui.graphics.Graphics;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public abstract class SoapGuiMinimizeWidget {
	private boolean minimalized = false;

	private boolean minimalizbar;

	abstract Composite getComposite();
	
	abstract SoapGuiWidgetI getWidget();

	protected SoapGuiMinimizeWidget() {
	}

	/**
	 * @return the minimalizbar
	 */
	public boolean isMinimalizebar() {
		return minimalizbar;
	}

	/**
	 * Makes the widget hideable by double click and marks it with a bubble.
	 */
	public void setMinimize(boolean minimalizebar, Shell shell, PreferencePath preferencePath) {
		// The preferencePath is passed on, but the DisposeListener constructor keeps only the
		// composite, shell and widget.
		DisposeListener disposeListener = new DisposeListener(getComposite(), shell, getWidget(), preferencePath);
		getComposite().addMouseListener(disposeListener);

		// draws the bubble in the top right corner
		PaintListener paintListener = new PaintListener() {
			// Preferences are fetched on every paint, so a changed bubble colour shows on the next
			// redraw; with a composite 200 pixels wide, the 8-pixel circle fills x 192 to 200
			// along the top edge.
			public void paintControl(PaintEvent e) {
				Rectangle bounds = getComposite().getBounds();
				
				SoapGuiDialogSettings styleSettings = ProjectPreferences.getInstance().getSettings(preferencePath, "styleSettings");
				SoapGuiDialogSettings colorSettings = styleSettings.getSection("colorSettings");
				e.gc.setBackground(Graphics.getBubbleColor(colorSettings));

				int width = 8;
				e.gc.fillOval(bounds.width - width, 0, width, width);
			}
		};
		getComposite().addPaintListener(paintListener);
		this.minimalizbar = true;
	}

	/**
	 * @return the minimalized
	 */
	public boolean isMinimalized() {
		return minimalized;
	}

	/**
	 * @param minimalized
	 *            the minimalized to set
	 */
	public void setMinimalized(boolean minimalized) {
		this.minimalized = minimalized;
	}
}
