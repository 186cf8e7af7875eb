/* Stand-in of the billing host: the hour a traffic file belongs to. */
package seltevo.billing.server.load;

import java.util.Calendar;

public class FileInfo
{
	private Calendar hour;

	public FileInfo(Calendar hour)
	{
		this.hour = hour;
	}

	public String getSQLHourString()
	{
		return String.valueOf(hour.get(Calendar.HOUR_OF_DAY));
	}
}
