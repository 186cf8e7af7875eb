/* Stand-in of the billing host's client: a field for one IPv4 address. */
package seltevo.billing.module.common;

import javax.swing.JTextField;

public class IPField extends JTextField
{
	public String getIP()
	{
		return getText().trim();
	}

	public void setIP(String ip)
	{
		setText(ip == null ? "" : ip.trim());
	}

	/** The address as an unsigned 32-bit number, 0 when empty or not an address. */
	public long getIPValue()
	{
		return Math.max(0, Utils.parseIp(getIP()));
	}

	public void setIPValue(long value)
	{
		setIP(Utils.convertIpToString(value));
	}
}
