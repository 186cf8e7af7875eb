/* Stand-in of the billing host: date conversions. */
package seltevo.billing.server.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtils
{
	public static String format(Date date, String pattern)
	{
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	public static String format(Calendar date, String pattern)
	{
		return format(convertCalendarToDate(date), pattern);
	}

	public static Calendar converDateToCalendar(Date date)
	{
		if (date == null)
			return null;
		Calendar result = new GregorianCalendar();
		result.setTime(date);
		return result;
	}

	public static java.sql.Date convertCalendarToSqlDate(Calendar date)
	{
		return date == null ? null : new java.sql.Date(date.getTimeInMillis());
	}

	public static Date convertCalendarToDate(Calendar date)
	{
		return date == null ? null : date.getTime();
	}

	public static java.sql.Date convertDateToSQL(Date date)
	{
		return date == null ? null : new java.sql.Date(date.getTime());
	}

	/** "dd.MM.yyyy - dd.MM.yyyy", an open end left blank. */
	public static String period(Calendar date1, Calendar date2)
	{
		return format(date1, "dd.MM.yyyy") + " - " + format(date2, "dd.MM.yyyy");
	}
}
