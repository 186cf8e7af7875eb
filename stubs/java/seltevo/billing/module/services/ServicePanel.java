/* Stand-in of the billing host's client: base class of a module's contract panels. */
package seltevo.billing.module.services;

import seltevo.billing.module.common.BGPanel;

public class ServicePanel extends BGPanel
{
	/** The contract tab's toolbar: newItem, editItem, deleteItem, refresh. */
	public void dialogToolBarAction(String command)
	{
	}
}
