/*
 * Converts between Calendar and the XML Schema dateTime text form through javax.xml.datatype, and
 * builds a Date from separate fields. Factory failures are logged, with parse returning null and
 * format falling back to Date.toString.
 */
package eu.belmetia.soapgui.tools;

import java.util.Calendar;
import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateUtil {
	private static Logger logger = LoggerFactory.getLogger(DateUtil.class);

	/**
	 * Malformed text is not caught here: newXMLGregorianCalendar throws IllegalArgumentException,
	 * which reaches the caller.
	 */
	public static Calendar parse(String dateStr) {
		try {
			XMLGregorianCalendar xcal = DatatypeFactory.newInstance()
					.newXMLGregorianCalendar(dateStr);
			return xcal.toGregorianCalendar();
		} catch (DatatypeConfigurationException ex) {
			logger.error("Error by parsing of :" + dateStr, ex);
			return null;
		}
	}

	public static String format(Calendar cal) {
		try {
			XMLGregorianCalendar xcal = DatatypeFactory.newInstance()
					.newXMLGregorianCalendar();
			xcal.setYear(cal.get(Calendar.YEAR));
			// Calendar months start at 0 and XML months at 1, so March is 2 here and 3 in the
			// output.
			xcal.setMonth(cal.get(Calendar.MONTH) + 1);
			xcal.setDay(cal.get(Calendar.DAY_OF_MONTH));
			xcal.setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
					cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND)
							/ 1000);
			// offset in effect at this date, including daylight saving time
			xcal.setTimezone((cal.get(Calendar.ZONE_OFFSET) + cal
					.get(Calendar.DST_OFFSET)) / (1000 * 60));
			return xcal.toXMLFormat();

		} catch (DatatypeConfigurationException ex) {
			logger.error("Error by parsing of :" + cal, ex);
			return cal.getTime().toString();
		}
	}
	
	/**
	 * month is zero-based as in Calendar.set, so 0 is January; milliseconds are not set and keep
	 * the value taken from the current time.
	 */
	public static Date getDate(int year,int month, int day,int hour, int minute,int sec){
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day, hour, minute, sec);
		return cal.getTime();		
	}
}
