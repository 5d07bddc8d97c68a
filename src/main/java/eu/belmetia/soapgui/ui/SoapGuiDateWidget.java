/*
 * Edits a date alone with one SWT DateTime control and exchanges it as "yyyy-MM-dd" text through a
 * single formatter shared by all instances.
 */
package eu.belmetia.soapgui.ui;

import eu.belmetia.soapgui.conf.PreferencePath;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapGuiDateWidget extends SoapGuiWidget {
  /** Logger */
  private static Logger logger = LoggerFactory.getLogger(SoapGuiDateWidget.class);

  static class DateTimeListener implements SelectionListener {

    public void widgetDefaultSelected(SelectionEvent e) {
      logger.debug("DateTimeListener widgetDefaultSelected :");
    }

    public void widgetSelected(SelectionEvent e) {
      logger.debug("DateTimeListener widgetSelected :");
    }
  }

  private DateTime date;

  /**
   * SimpleDateFormat is not thread-safe, so every use below locks on this shared instance.
   */
  private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

  public SoapGuiDateWidget(SoapGuiWidgetI parent,	int style, int tab,	PreferencePath preferencePath, String labelText, String toolTip) {
    super(parent, style, tab, preferencePath, labelText, toolTip);
    date = new DateTime(getComposite(), SWT.DATE | SWT.MEDIUM | style);
		if(toolTip != null && !toolTip.equals("")){
			date.setToolTipText(toolTip);
		}
    logger.debug("SoapGuiDateWidget created");
  }

  public String getText() {
    Calendar cal = Calendar.getInstance();
    // The time of day is set to a fixed value but never reaches the result, because the pattern
    // prints only the date; month index 0 prints as "01".
    cal.set(date.getYear(), date.getMonth(), date.getDay(), 10, 10, 10);
    String returnString;
    synchronized (dateFormatter) {
      returnString = dateFormatter.format(cal.getTime());
    }
    return returnString;
  }
	
  public void setText(String text) {
    if (text == null || text.equals("")) {
      return;
    }
    Date dateTime = null;
    // A parse failure is logged and leaves dateTime null, so the control keeps its current date;
    // lenient parsing turns an out-of-range month such as 13 into January of the next year.
    try {
      synchronized (dateFormatter) {
        dateTime = dateFormatter.parse(text);
		}
    } catch (ParseException e) {
      logger.error(e.getMessage());
      logger.trace(e.getMessage(), e);
    }
    if (dateTime == null) {
      return;
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(dateTime);
    date.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
  }

}
