/* Stand-in of the billing host's client: a request to a module's server action. */
package seltevo.billing.module.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request
{
	private String module;
	private String action;
	private Map<String, String> attributes = new LinkedHashMap<String, String>();

	public void setModule(String module)
	{
		this.module = module;
	}

	public String getModule()
	{
		return module;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public String getAction()
	{
		return action;
	}

	public void setModuleID(int mid)
	{
		setAttribute("mid", String.valueOf(mid));
	}

	public void setContractID(int cid)
	{
		setAttribute("cid", String.valueOf(cid));
	}

	public void setAttribute(String name, String value)
	{
		if (value != null)
			attributes.put(name, value);
	}

	public void setAttribute(String name, Object value)
	{
		setAttribute(name, value == null ? null : value.toString());
	}

	public void setAttribute(String name, long value)
	{
		setAttribute(name, String.valueOf(value));
	}

	public Map<String, String> getAttributes()
	{
		return attributes;
	}
}
