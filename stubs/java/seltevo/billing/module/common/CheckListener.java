/* Stand-in of the billing host's client: a click on a ListItem of the list checks or unchecks it. */
package seltevo.billing.module.common;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

public class CheckListener extends MouseAdapter
{
	private JList list;

	public CheckListener(JList list)
	{
		this.list = list;
		list.addMouseListener(this);
	}

	public void mouseClicked(MouseEvent e)
	{
		int index = list.locationToIndex(e.getPoint());
		if (index < 0 || !(list.getModel().getElementAt(index) instanceof ListItem))
			return;
		ListItem item = (ListItem)list.getModel().getElementAt(index);
		item.setSelected(!item.isSelected());
		list.repaint();
		// tells the list's owner, as property "itemChange" of the list
		list.putClientProperty("itemChange", new Object());
	}
}
