/* Stand-in of the billing host's client: helpers for replies, lists and addresses. */
package seltevo.billing.module.common;

import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import seltevo.billing.common.CommonUtils;
import seltevo.billing.module.common.table.BGTable;

public class Utils
{
	public static final String[] monthNames = {"Январь", "Февраль", "Март", "Апрель", "Май", "Июнь", "Июль",
		"Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"};
	public static final String[] weekDayName = {"Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс"};

	/** Shows the error of an error reply and returns false; true for a reply with status ok. */
	public static boolean checkStatus(Component parent, Document doc)
	{
		if (doc == null)
			return false;
		Element root = doc.getDocumentElement();
		if ("ok".equals(root.getAttribute("status")))
			return true;
		JOptionPane.showMessageDialog(parent, root.getAttribute("text"), "Ошибка", JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/** The first element of that name; an empty element when there is none. */
	public static Element getElement(Document doc, String name)
	{
		NodeList list = doc.getElementsByTagName(name);
		return list.getLength() > 0 ? (Element)list.item(0) : doc.createElement(name);
	}

	public static Node getNode(Document doc, String name)
	{
		return getElement(doc, name);
	}

	public static String getAttributeValue(Node node, String name, String defaultValue)
	{
		if (node == null || !(node instanceof Element) || !((Element)node).hasAttribute(name))
			return defaultValue;
		return ((Element)node).getAttribute(name);
	}

	public static String getRowID(Component parent, BGTable table, String message)
	{
		return getRowID(parent, table, message, 0);
	}

	/** The given column of the selected row; shows the message and returns null when no row is selected. */
	public static String getRowID(Component parent, BGTable table, String message, int column)
	{
		int row = table.getSelectedRow();
		if (row < 0)
		{
			JOptionPane.showMessageDialog(parent, message, "Сообщение", JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		return (String)table.getValueAt(row, column);
	}

	public static ComboBoxModel buildComboBox(Node node, String selectedId)
	{
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		for (Element item : children(node))
		{
			ComboBoxItem comboItem = new ComboBoxItem(item.getAttribute("id"), item.getAttribute("title"));
			model.addElement(comboItem);
			if (item.getAttribute("id").equals(selectedId))
				model.setSelectedItem(comboItem);
		}
		return model;
	}

	public static void buildList(JList list, Node node)
	{
		DefaultListModel model = new DefaultListModel();
		for (Element item : children(node))
		{
			ListItem listItem = new ListItem(item.getAttribute("title"));
			listItem.setAttribute("id", item.getAttribute("id"));
			model.addElement(listItem);
		}
		list.setModel(model);
	}

	private static java.util.List<Element> children(Node node)
	{
		java.util.List<Element> result = new java.util.ArrayList<Element>();
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++)
			if (list.item(i) instanceof Element)
				result.add((Element)list.item(i));
		return result;
	}

	public static int parseIntString(String value, int defaultValue)
	{
		return CommonUtils.parseIntString(value, defaultValue);
	}

	public static long parseLongString(String value, long defaultValue)
	{
		return CommonUtils.parseLongString(value, defaultValue);
	}

	public static String convertIpToString(long ip)
	{
		return seltevo.billing.server.util.Utils.convertLongIpToString(ip);
	}

	/** "a.b.c.d" as an unsigned 32-bit number; -1 when it is not an address. */
	public static long parseIp(String ip)
	{
		String[] parts = ip == null ? new String[0] : ip.trim().split("\\.");
		if (parts.length != 4)
			return -1;
		long result = 0;
		for (String part : parts)
		{
			long octet = parseLongString(part, -1);
			if (octet < 0 || octet > 255)
				return -1;
			result = (result << 8) + octet;
		}
		return result;
	}

	/** The host's images are its art: a blank placeholder here. */
	public static ImageIcon getIcon(String name)
	{
		return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
	}
}
