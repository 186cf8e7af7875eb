/* Stand-in of the billing host's client: base class of a module's configuration tabs. */
package seltevo.billing.module.services;

import java.awt.event.MouseEvent;

import seltevo.billing.module.common.BGPanel;

public class ServiceConfigTabbedPanel extends BGPanel
{
	public void newItem()
	{
	}

	public void editItem()
	{
	}

	public void deleteItem()
	{
	}

	/** A double click edits the row. */
	public void table_mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() == 2)
			editItem();
	}
}
