package eu.belmetia.soapgui.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Shows hover help for table cells: the text comes from the ToolTipHelpTextHandler stored under
 * "TIP_HELPTEXTHANDLER" in the hovered TableItem, asked with the hovered column index.
 */
public class ToolTipHandler {

	public interface ToolTipHelpTextHandler {
		/**
		 * @return the help text of column index of the widget, or null for none
		 */
		String getHelpText(Widget widget, int index);
	}

	private Shell tipShell;
	private Label tipLabel;
	private TableItem tipItem;
	private int tipIndex;

	public ToolTipHandler(Shell parent) {
		Display display = parent.getDisplay();
		// The tip shell is owned by the parent and is disposed with it. It is reused for every tip
		// and shown or hidden as needed.
		tipShell = new Shell(parent, SWT.ON_TOP | SWT.NO_TRIM | SWT.TOOL);
		tipShell.setLayout(new FillLayout());
		tipLabel = new Label(tipShell, SWT.NONE);
		tipLabel.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		tipLabel.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	}

	/**
	 * Only a Table gets hover help; the tip hides when the mouse leaves the cell or the control,
	 * or a button is pressed.
	 */
	public void activateHoverHelp(final Control control) {
		if (!(control instanceof Table)) {
			return;
		}
		final Table table = (Table) control;
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				// The table may outlive the tip shell, so events after the shell is disposed are
				// ignored.
				if (tipShell.isDisposed()) {
					return;
				}
				// A move inside the tipped cell keeps the tip. A move to another cell, an exit, or
				// a button press hides it.
				if (event.type == SWT.MouseHover) {
					show(table, event.x, event.y);
				} else if (tipShell.isVisible() && (event.type != SWT.MouseMove || !isTipCell(table, event.x, event.y))) {
					tipShell.setVisible(false);
				}
			}
		};
		table.addListener(SWT.MouseHover, listener);
		table.addListener(SWT.MouseMove, listener);
		table.addListener(SWT.MouseExit, listener);
		table.addListener(SWT.MouseDown, listener);
	}

	private boolean isTipCell(Table table, int x, int y) {
		Point pt = new Point(x, y);
		// tipItem may already be disposed, for example after the table was refilled. getBounds on
		// it would throw SWTException.
		return tipItem != null && !tipItem.isDisposed() && tipItem == table.getItem(pt) && tipItem.getBounds(tipIndex).contains(pt);
	}

	private void show(Table table, int x, int y) {
		Point pt = new Point(x, y);
		TableItem item = table.getItem(pt);
		String text = null;
		int index = -1;
		if (item != null) {
			// If the table has no columns, or the pointer is right of the last one, index stays -1
			// and no tip is shown.
			for (int c = 0; c < table.getColumnCount(); c++) {
				if (item.getBounds(c).contains(pt)) {
					index = c;
					break;
				}
			}
			Object handler = item.getData("TIP_HELPTEXTHANDLER");
			if (index >= 0 && handler instanceof ToolTipHelpTextHandler) {
				text = ((ToolTipHelpTextHandler) handler).getHelpText(item, index);
			}
		}
		if (text == null) {
			tipShell.setVisible(false);
			return;
		}
		tipItem = item;
		tipIndex = index;
		tipLabel.setText(text);
		// Sized to the text before it is placed.
		tipShell.pack();
		// below right of the pointer
		tipShell.setLocation(table.toDisplay(x + 12, y + 16));
		tipShell.setVisible(true);
	}
}
