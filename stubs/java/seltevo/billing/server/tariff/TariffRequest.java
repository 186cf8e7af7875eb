/* Stand-in of the billing host's tariff engine: one request to a tariff tree. */
package seltevo.billing.server.tariff;

import java.util.HashMap;
import java.util.Map;

public class TariffRequest
{
	private Map<String, Object> request = new HashMap<String, Object>();
	private Map<String, Object> response = new HashMap<String, Object>();
	private boolean accepted;
	private StringBuffer errors = new StringBuffer();

	public void setRequestParam(String name, Object value)
	{
		request.put(name, value);
	}

	public Object getRequestParam(String name)
	{
		return request.get(name);
	}

	public void setResponseParam(String name, Object value)
	{
		response.put(name, value);
	}

	public Object getResponseParam(String name)
	{
		return response.get(name);
	}

	public void setAccepted(boolean accepted)
	{
		this.accepted = accepted;
	}

	public boolean wasAccepted()
	{
		return accepted;
	}

	public String getErors()
	{
		return errors.toString();
	}

	public void addError(String text)
	{
		errors.append(text);
	}

	public String toString()
	{
		return request.toString();
	}
}
