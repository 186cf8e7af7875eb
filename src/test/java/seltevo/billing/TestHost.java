package seltevo.billing;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import seltevo.billing.module.common.Request;
import seltevo.billing.server.ipn.Module;

/** Test helper: an emptied database with the module installed, and requests through the host's dispatch. */
public class TestHost
{
	public static final int MID = Host.setting("mid");

	public static Connection reset() throws SQLException
	{
		Connection con = Host.connection();
		Statement st = con.createStatement();
		ResultSet rs = st.executeQuery("SHOW TABLES");
		List<String> tables = new ArrayList<String>();
		while (rs.next())
			tables.add(rs.getString(1));
		for (String table : tables)
			st.executeUpdate("DROP TABLE " + table);
		Host.reconnect();
		con = Host.connection();
		new Module().install(con, MID);
		return con;
	}

	/** A request as the client sends it: action, then name and value pairs. */
	public static Document request(String action, String... params)
	{
		Request request = new Request();
		request.setModule("ipn");
		request.setAction(action);
		request.setModuleID(MID);
		for (int i = 0; i < params.length; i += 2)
			request.setAttribute(params[i], params[i + 1]);
		return Host.request(request);
	}

	public static String status(Document doc)
	{
		return doc.getDocumentElement().getAttribute("status");
	}

	public static Element first(Document doc, String tag)
	{
		return (Element)doc.getElementsByTagName(tag).item(0);
	}

	/** The attribute of every element of that tag, in document order. */
	public static List<String> column(Document doc, String tag, String attribute)
	{
		List<String> result = new ArrayList<String>();
		NodeList list = doc.getElementsByTagName(tag);
		for (int i = 0; i < list.getLength(); i++)
			result.add(((Element)list.item(i)).getAttribute(attribute));
		return result;
	}

	public static int update(String sql) throws SQLException
	{
		Statement st = Host.connection().createStatement();
		st.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
		ResultSet rs = st.getGeneratedKeys();
		return rs.next() ? rs.getInt(1) : 0;
	}

	public static String value(String sql) throws SQLException
	{
		ResultSet rs = Host.connection().createStatement().executeQuery(sql);
		return rs.next() ? rs.getString(1) : null;
	}
}
