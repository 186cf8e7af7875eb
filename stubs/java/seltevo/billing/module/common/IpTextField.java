/* Stand-in of the billing host's client: a field for one IPv4 address, empty meaning none. */
package seltevo.billing.module.common;

public class IpTextField extends IPField
{
	public String getIPString()
	{
		return getIP();
	}

	public void setIPString(String ip)
	{
		setIP(ip);
	}

	public long getAddress()
	{
		return getIPValue();
	}
}
