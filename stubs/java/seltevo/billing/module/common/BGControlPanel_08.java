/* Stand-in of the billing host's client: a check list; checking an item fires property "itemChange". */
package seltevo.billing.module.common;

import java.awt.BorderLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.border.TitledBorder;

public class BGControlPanel_08 extends JPanel
{
	private JList list = new JList();

	public BGControlPanel_08()
	{
		super(new BorderLayout());
		add(new JScrollPane(list));
		list.setCellRenderer(new CheckListCellRenderer());
		new CheckListener(list);
		list.addPropertyChangeListener("itemChange", e -> firePropertyChange("itemChange", null, e.getNewValue()));
	}

	public JList getList()
	{
		return list;
	}

	/** The ids of the checked items, as "id,id". */
	public String getListValues()
	{
		StringBuilder result = new StringBuilder();
		ListModel model = list.getModel();
		for (int i = 0; i < model.getSize(); i++)
		{
			ListItem item = (ListItem)model.getElementAt(i);
			if (item.isSelected())
				result.append(result.length() > 0 ? "," : "").append(item.getAttribute("id"));
		}
		return result.toString();
	}

	public void setTitledBorder1(TitledBorder border)
	{
		setBorder(border);
	}
}
