/* Stand-in of the billing host: a setup of "key=value" lines. */
package seltevo.billing.server.util;

import java.util.HashMap;
import java.util.Map;

import seltevo.billing.common.CommonUtils;

public class DefaultServerSetup
{
	private Map<String, String> values = new HashMap<String, String>();

	public DefaultServerSetup(String text, String delimiter)
	{
		for (String line : (text == null ? "" : text).split(java.util.regex.Pattern.quote(delimiter)))
		{
			int eq = line.indexOf('=');
			if (eq > 0)
				values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
	}

	public int getIntValue(String key, int defaultValue)
	{
		return CommonUtils.parseIntString(values.get(key), defaultValue);
	}

	public String getStringValue(String key)
	{
		return values.get(key);
	}

	public String getStringValue(String key, String defaultValue)
	{
		String value = values.get(key);
		return value == null ? defaultValue : value;
	}
}
