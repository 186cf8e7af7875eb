/* Stand-in of the billing host's client: a tab of the main window. */
package seltevo.billing.module.common;

import javax.swing.JPanel;

public class BGTabPanel extends JPanel
{
	private String tabId;
	private String tabTitle;

	public BGTabPanel(String tabId, String tabTitle)
	{
		this.tabId = tabId;
		this.tabTitle = tabTitle;
	}

	public String getTabId()
	{
		return tabId;
	}

	public String getTabTitle()
	{
		return tabTitle;
	}
}
