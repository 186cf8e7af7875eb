/* Stand-in of the billing host's client: a read-only table filled from a reply's table/data rows. */
package seltevo.billing.module.common.table;

import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BGTable extends JTable
{
	private String[] header = new String[0];

	/** Column titles: the comma-separated value of key in the resource rb_name. */
	public void setHeader(String rb_name, String key)
	{
		header = ResourceBundle.getBundle(rb_name).getString(key).split(",");
		setModel(new Model(header, 0));
	}

	/** One row per child of the table's "data" element, cell i from its attribute f<i>. */
	public void updateData(Node table)
	{
		Model model = new Model(header, 0);
		NodeList data = ((Element)table).getElementsByTagName("data");
		NodeList rows = data.getLength() > 0 ? data.item(0).getChildNodes() : table.getChildNodes();
		for (int i = 0; i < rows.getLength(); i++)
		{
			if (!(rows.item(i) instanceof Element))
				continue;
			Element row = (Element)rows.item(i);
			String[] cells = new String[header.length];
			for (int c = 0; c < cells.length; c++)
				cells[c] = row.getAttribute("f" + c);
			model.addRow(cells);
		}
		setModel(model);
	}

	private static class Model extends DefaultTableModel
	{
		Model(String[] header, int rows)
		{
			super(header, rows);
		}

		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	}
}
