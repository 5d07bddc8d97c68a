/*
 * Builds a sortable SWT table from a SOAP element inside the widget's group, taking the header
 * cells from SOAPHelper.getColumns and the cell texts from SOAPHelper.getRows. Each row item
 * carries its original row index under "COUNT", plus per-cell "TIP"+c and "ELEMENT"+c data for
 * hover help and drill-down. Clicking a header runs SortListener, which rebuilds all items in the
 * order set by TableItemComparator. Double-clicking a cell that holds an element opens or reuses a
 * PartDialog registered with the SOAPDialog, so setSoapDialog must have been called before any
 * double-click.
 */
package eu.belmetia.soapgui.ui;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.soapgui_pr.PartDialog;
import eu.belmetia.soapgui.soapgui_pr.SOAPDialog;
import eu.belmetia.soapgui.tools.SOAPHelper;
import eu.belmetia.soapgui.wsdl.WsdlObject;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * class to create a table out of a soap element.
 * the table content is sorted by columns, the sort direction can be changed over mouse clicks.
 */
public class SoapGuiTable extends SoapGuiWidget {

	/**
	 * Orders items by the collated text of one column, reversed when descending. Ties fall back to
	 * the "COUNT" row index, so two distinct rows never compare as 0 and none is lost from the
	 * TreeSet.
	 */
	private static class TableItemComparator implements Comparator<TableItem> {
		private int columNumber;
		boolean asc;
		Collator collator;


		TableItemComparator(int columNumber, boolean asc) {
			collator = Collator.getInstance(Locale.getDefault());
			this.columNumber = columNumber;
			this.asc = asc;
		}


		/**
		 * Example on texts "b","a","a" with COUNT 0,1,2: ascending gives a(1), a(2), b(0);
		 * descending gives b(0), a(2), a(1).
		 */
		public int compare(TableItem item1, TableItem item2) {
			int ret = 0;
			if (asc) {
				ret = collator.compare(item1.getText(columNumber), item2.getText(columNumber));
			} else {
				ret = collator.compare(item2.getText(columNumber), item1.getText(columNumber));
			}
			if (ret==0) {
				// equal texts keep their original row order
				Integer index1 = (Integer)item1.getData("COUNT");
				Integer index2 = (Integer)item2.getData("COUNT");
				if (asc) {
					return index1.compareTo(index2);
				}
				return index2.compareTo(index1);
			}
			return ret;
		}
	}

	private static Logger LOG = LoggerFactory.getLogger(SoapGuiTable.class);
	private Table table;
	private int rowCount;
	private int columnCount;
	private SOAPDialog soapDialog;
	/**
	 * Dialog opened by the last double-click; it is reused while the SOAPDialog's same-dialog
	 * action is set.
	 */
	private PartDialog lastPartDialog;

	public SoapGuiTable(final SoapGuiWidgetI parent, final WsdlObject wsdlObject, int tab, Element soapElement, int style, PreferencePath preferencePath) {
		super(parent, style, tab, preferencePath, null, null);
		ToolTipHandler tooltip = new ToolTipHandler(getComposite().getShell());
		table = new Table(getComposite(), SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible (true);
		SoapGuiTableCell[] columns = SOAPHelper.getColumns(wsdlObject, soapElement);
		SoapGuiTableCell[][] rows = SOAPHelper.getRows(soapElement, columns);
		rowCount = rows.length;
		columnCount = columns.length;
		table.setData("COUNT", Integer.valueOf(columnCount));
		for (int i=0; i < columns.length; i++) {
			TableColumn column = new TableColumn (table, SWT.NONE);
			column.setText (columns[i].getContent());
			// Each column gets its own listener bound to its index; "NAME" keeps the plain header
			// text so sort markers can be stripped later.
			column.addListener(SWT.Selection, new SortListener(table, i, columnCount));
			column.setData("NAME", columns[i].getContent());
		}
		for (int i=0; i < rowCount; i++) {
			TableItem item = new TableItem (table, SWT.NONE);
			String[] rowContent = new String[rows[i].length];
			for (int c=0; c<rows[i].length; c++) {
				rowContent[c] = rows[i][c].getContent();
				// Tooltip text and element are stored only for cells that have a description;
				// other cells cannot be drilled into.
				if (rows[i][c].getDescription()!=null) {
					item.setData("TIP"+c, rows[i][c].getDescription());
					item.setData("ELEMENT"+c, rows[i][c].getElement());
				}
			}
			item.setText (rowContent);
			// Original row index, used by the comparator as a stable tie-breaker.
			item.setData("COUNT", Integer.valueOf(i));
			// The tooltip handler asks for the text of the hovered cell index, which resolves to
			// the "TIP"+index entry or null.
			item.setData("TIP_HELPTEXTHANDLER", new ToolTipHandler.ToolTipHelpTextHandler() {
				public String getHelpText(Widget widget, int index) {
					return (String) widget.getData("TIP"+index);
				}
			});
		}
		((Group) getComposite()).setText(wsdlObject.getName()+", "+rowCount+" entries");
		for (int i=0; i<columnCount; i++) {
			table.getColumn(i).pack();
		}
		// Width follows the packed columns; the height hint is 200 pixels.
		Point size = table.computeSize(SWT.DEFAULT,200);
		table.setSize(size);
		parent.getComposite().pack();

		table.addListener(SWT.MouseDoubleClick, new Listener() {
			public void handleEvent (Event event) {
				Point pt = new Point (event.x, event.y);
				TableItem item = table.getItem(pt);
				if (item==null) return;
				// Stays -1 when the point lies in no cell; no "ELEMENT-1" entry is ever set, so
				// the lookup then returns null and nothing opens.
				int index = -1;
				for (int i=0; i<columnCount; i++) {
					Rectangle rect = item.getBounds(i);
					if (rect.contains (pt)) {
						index = i;
						break;
					}
				}
				LOG.debug("get element from item :{}", item);
				Element soapElement = (Element) item.getData("ELEMENT"+index);
				if (soapElement != null) {
					WsdlObject childObject = null;
					// If several children share the element's local name, the last match wins;
					// childObject stays null when none match.
					for (WsdlObject child : wsdlObject.getChildren()) {
						if (child.getQName().getLocalPart().equals(soapElement.getLocalName())) {
							childObject = child;
						}
					}
					// Reuses the open dialog with the new element and type; otherwise creates a
					// new one and registers it as a child of the SOAP dialog.
					if (lastPartDialog!=null && soapDialog.getSameDialogAction().isSameDialog()) {
						lastPartDialog.setSoapElement(soapElement);
						lastPartDialog.setWsdlObject(childObject);
					} else {
						lastPartDialog = new PartDialog(getComposite(), soapElement, childObject);
						soapDialog.addChildDialog(lastPartDialog);
					}
					lastPartDialog.show();
				}
			}
		});
		tooltip.activateHoverHelp(table);
	}

	@Override
	public Object getData() {
		// not used for class SoapGuiTable
		return null;
	}

	@Override
	public String getText() {
		// not used for class SoapGuiTable
		return null;
	}

	@Override
	public void setData(Object data) {
		// not used for class SoapGuiTable
	}

	@Override
	public void setMinimize(boolean minimize, Shell shell, PreferencePath preferencePath) {
		// not used for class SoapGuiTable
	}

	@Override
	public void setText(String text) {
		// not used for class SoapGuiTable
	}


	private static class SortListener implements Listener {
		private final Table table;
		private int columnNumber;
		private int columnCount;

		SortListener(Table table, int columnNumber, int columnCount) {
			this.table = table;
			this.columnNumber = columnNumber;
			this.columnCount = columnCount;
		}

		/**
		 * Toggles direction: a column not marked ascending sorts ascending with " ^"; an ascending
		 * one switches to descending with " \/".
		 */
		public void handleEvent(Event e) {
			TableColumn tableColumn = table.getColumn(columnNumber);
			boolean asc = true;
			String ascText = "   ^";
			Boolean currentAsc = (Boolean)tableColumn.getData("ASC");
			if (currentAsc!=null && currentAsc) {
				asc = false;
				ascText = "   \\/";
			}
			// Clearing every header and "ASC" flag means that clicking a different column always
			// starts ascending.
			for (int c=0; c<columnCount; c++) {
				table.getColumn(c).setText((String)table.getColumn(c).getData("NAME"));
				table.getColumn(c).setData("ASC", null);
			}
			tableColumn.setText(tableColumn.getData("NAME")+ascText);
			tableColumn.setData("ASC", asc);
			TableItem[] items = table.getItems();
			// SWT items cannot be moved, so the rows are sorted here and then re-created in that
			// order.
			Set<TableItem> sortedItems = new TreeSet<TableItem>(new TableItemComparator(columnNumber, asc));
			for (int i = 0; i < items.length; i++) {
				sortedItems.add(items[i]);
			}
			// The originals must be counted before appending, because the new items are added to
			// the same table.
			int oldCount = items.length;
			// append sorted copies, then remove the original items
			for (TableItem item : sortedItems){
				TableItem newItem = new TableItem(table, SWT.NONE);
				for (int c = 0; c < columnCount; c++) {
					newItem.setText(c, item.getText(c));
					newItem.setData(item.getData());
					newItem.setData("TIP"+c, item.getData("TIP"+c));
					newItem.setData("ELEMENT"+c, item.getData("ELEMENT"+c));
					newItem.setData("COUNT", item.getData("COUNT"));
					newItem.setData("TIP_HELPTEXTHANDLER", item.getData("TIP_HELPTEXTHANDLER"));
				}
			}
			// Disposing only the first oldCount items leaves exactly the sorted copies.
			for (int i=0; i<oldCount; i++) {
				items[i].dispose();
			}
		}
	}

	public SOAPDialog getSoapDialog() {
		return soapDialog;
	}

	public void setSoapDialog(SOAPDialog soapDialog) {
		this.soapDialog = soapDialog;
	}

}
