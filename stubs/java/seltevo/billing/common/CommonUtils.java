/* Stand-in of the billing host: common parsing helpers. */
package seltevo.billing.common;

public class CommonUtils
{
	public static int parseIntString(String value, int defaultValue)
	{
		return (int)parseLongString(value, defaultValue);
	}

	public static long parseLongString(String value, long defaultValue)
	{
		try
		{
			return Long.parseLong(value.trim());
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}
}
