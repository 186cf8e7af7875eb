/* Stand-in of the billing host's client: an item of a list, with attributes and a check mark. */
package seltevo.billing.module.common;

import java.util.HashMap;
import java.util.Map;

public class ListItem
{
	private String title;
	private boolean selected;
	private Map<String, Object> attributes = new HashMap<String, Object>();

	public ListItem(String title)
	{
		this(title, false);
	}

	public ListItem(String title, boolean selected)
	{
		this.title = title;
		this.selected = selected;
	}

	public void setAttribute(String name, Object value)
	{
		attributes.put(name, value);
	}

	public Object getAttribute(String name)
	{
		return attributes.get(name);
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public String toString()
	{
		return title;
	}
}
