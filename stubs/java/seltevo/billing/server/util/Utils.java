/* Stand-in of the billing host: database and XML helpers. */
package seltevo.billing.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import org.w3c.dom.Element;

public class Utils
{
	/** Deletes the rows whose column equals value; returns returnColumn of each (empty when null). */
	public static Vector deleteRowsFromTable(Connection con, String table, String column, String value,
		String returnColumn) throws SQLException
	{
		Vector result = returnColumn == null ? new Vector() : select(con, null, table, column, value, returnColumn);
		PreparedStatement ps = con.prepareStatement("DELETE FROM " + table + " WHERE " + column + "=?");
		ps.setString(1, value);
		ps.executeUpdate();
		ps.close();
		return result;
	}

	/** Writes the rows whose column equals value as table/row elements under tables. */
	public static Vector addItemsFromRS(Connection con, Element tables, String table, String column, String value,
		String returnColumn) throws SQLException
	{
		return select(con, tables, table, column, value, returnColumn);
	}

	private static Vector select(Connection con, Element tables, String table, String column, String value,
		String returnColumn) throws SQLException
	{
		Vector result = new Vector();
		PreparedStatement ps = con.prepareStatement("SELECT * FROM " + table + " WHERE " + column + "=?");
		ps.setString(1, value);
		ResultSet rs = ps.executeQuery();
		ResultSetMetaData md = rs.getMetaData();
		Element tableNode = null;
		while (rs.next())
		{
			if (returnColumn != null)
				result.add(rs.getString(returnColumn));
			if (tables == null)
				continue;
			if (tableNode == null)
			{
				tableNode = createElement(tables, "table");
				tableNode.setAttribute("name", table);
			}
			Element row = createElement(tableNode, "row");
			for (int i = 1; i <= md.getColumnCount(); i++)
				row.setAttribute(md.getColumnLabel(i), rs.getString(i) == null ? "" : rs.getString(i));
		}
		ps.close();
		return result;
	}

	public static String getModuleMonthTableName(String prefix, Calendar month, int mid)
	{
		return prefix + "_" + mid + "_" + new SimpleDateFormat("yyyyMM").format(month.getTime());
	}

	public static boolean tableExists(Connection con, String table)
	{
		try
		{
			ResultSet rs = con.getMetaData().getTables(con.getCatalog(), null, table, new String[] {"TABLE"});
			return rs.next();
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	public static String convertLongIpToString(long ip)
	{
		return ((ip >> 24) & 255) + "." + ((ip >> 16) & 255) + "." + ((ip >> 8) & 255) + "." + (ip & 255);
	}

	public static int lastInsertId(Connection con) throws SQLException
	{
		ResultSet rs = con.createStatement().executeQuery("SELECT LAST_INSERT_ID()");
		rs.next();
		return rs.getInt(1);
	}

	public static Element createElement(Element parent, String name)
	{
		Element element = parent.getOwnerDocument().createElement(name);
		parent.appendChild(element);
		return element;
	}
}
