/* Stand-in of the billing host: base class of a module's web menu. */
package seltevo.billing.server;

import java.util.ArrayList;
import java.util.List;

import seltevo.billing.server.util.DefaultServerSetup;

public abstract class WebMenuBase
{
	protected DefaultServerSetup moduleSetup = new DefaultServerSetup("", "\n");
	/** Items as {action, title, module}, in the order added. */
	public final List<String[]> items = new ArrayList<String[]>();

	protected abstract void addItems();

	protected void addItem(String action, String title, String module)
	{
		items.add(new String[] {action, title, module});
	}

	public List<String[]> getItems()
	{
		addItems();
		return items;
	}
}
