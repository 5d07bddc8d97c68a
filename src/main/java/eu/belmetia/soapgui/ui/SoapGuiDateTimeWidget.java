/*
 * Edits a date and a time of day with two SWT DateTime controls side by side. On read their fields
 * are joined into one Calendar and formatted by DateUtil; on write a DateUtil-parsed value is
 * split back into them. The static helpers copy only the date part between a DateTime control and
 * a java.util.Date.
 */
package eu.belmetia.soapgui.ui;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.tools.DateUtil;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapGuiDateTimeWidget extends SoapGuiWidget {
  /** Logger */
  private static Logger logger = LoggerFactory.getLogger(SoapGuiDateTimeWidget.class);

  class DateTimeListener implements SelectionListener {

    public void widgetDefaultSelected(SelectionEvent e) {
      logger.debug("DateTimeListener widgetDefaultSelected :");
    }

    public void widgetSelected(SelectionEvent e) {
      logger.debug("DateTimeListener widgetSelected :");
    }
  }

	private DateTime date;

	private DateTime time;

	public SoapGuiDateTimeWidget(SoapGuiWidgetI parent, int style, int tab,
			PreferencePath preferencePath, String labelText, String toolTip) {
		super(parent, style, tab, preferencePath, labelText, toolTip);
		date = new DateTime(getComposite(), SWT.DATE | SWT.MEDIUM | style);
		time = new DateTime(getComposite(), SWT.TIME | SWT.MEDIUM | style);
		// When the composite is grid-laid, it spans three rows and gets four columns; the cast
		// expects a composite with GridData to carry a GridLayout as well.
		Object layoutData = getComposite().getLayoutData();
		if (layoutData instanceof GridData) {
			GridData gridData = (GridData) layoutData;
			gridData.verticalSpan = 3;
			GridLayout gridLayout = (GridLayout) getComposite().getLayout();
			gridLayout.numColumns = 4;
		}
		
		if(toolTip != null && !toolTip.equals("")){
			date.setToolTipText(toolTip);
			time.setToolTipText(toolTip);
		}
	}

  public String getText() {
    Calendar calendar = Calendar.getInstance();
    // SWT months count from 0 like Calendar months, so the fields pass through unchanged.
    calendar.set(date.getYear(), date.getMonth(), date.getDay(), time.getHours(), time.getMinutes(), time.getSeconds());
    return DateUtil.format(calendar);
  }
	
  public void setText(String text) {
    // Null or empty text leaves both controls unchanged.
    if (text == null || text.equals("")) {
      return;
    }
    Calendar cal = DateUtil.parse(text);
    // Going through a Date into a fresh default-zone Calendar reads the fields in the local time
    // zone, whatever zone the parsed Calendar carried.
    Date dateTime = cal.getTime();
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(dateTime);
    date.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
    time.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
  }

  public static void setDateTime(DateTime dateTime, Date date) {
    if(date == null){
      return;
    }
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    // Only the date part is copied, in one call, so no day is checked against the old month.
    dateTime.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
  }

  public static Date getDateTime(DateTime dateTime) {
    Calendar cal = Calendar.getInstance();
    // Only year, month and day are set, so the returned Date keeps the current time of day taken
    // by getInstance.
    cal.set(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
		return cal.getTime();
  }

}
