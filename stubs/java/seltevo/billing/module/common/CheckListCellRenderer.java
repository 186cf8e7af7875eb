/* Stand-in of the billing host's client: shows the list's ListItems as check boxes. */
package seltevo.billing.module.common;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class CheckListCellRenderer extends JCheckBox implements ListCellRenderer
{
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
		boolean cellHasFocus)
	{
		setText(String.valueOf(value));
		setSelected(value instanceof ListItem && ((ListItem)value).isSelected());
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		return this;
	}
}
