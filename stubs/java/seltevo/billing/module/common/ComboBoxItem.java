/* Stand-in of the billing host's client: an item of a combo box, an id with a title. */
package seltevo.billing.module.common;

public class ComboBoxItem
{
	private Object id;
	private String title;

	public ComboBoxItem(Object id, String title)
	{
		this.id = id;
		this.title = title;
	}

	public Object getObject()
	{
		return id;
	}

	public String toString()
	{
		return title;
	}
}
