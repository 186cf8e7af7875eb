/* Stand-in of the billing host's client: the client's shared setup ("frame" is the main window). */
package seltevo.billing.module.common;

import java.util.HashMap;

public class SetupData extends HashMap<String, Object>
{
	public Object get(String key)
	{
		return super.get(key);
	}
}
