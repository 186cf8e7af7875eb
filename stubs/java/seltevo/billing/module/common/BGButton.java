/* Stand-in of the billing host's client: a button with an icon of the host; the host's art is a blank placeholder here. */
package seltevo.billing.module.common;

import javax.swing.JButton;

public class BGButton extends JButton
{
	public void setIconFileName(String name)
	{
		setIcon(Utils.getIcon(name));
	}
}
