/* Stand-in of the billing host: base class of the module's actions, and the host's dispatch to them. */
package seltevo.billing.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import seltevo.billing.server.util.Utils;

public abstract class ActionBase
{
	protected Connection con;
	protected int mid = -1;
	protected int cid = -1;
	protected int userID = -1;
	protected String query;
	protected PreparedStatement ps;
	protected Element rootNode;
	protected Map<String, String> params = new HashMap<String, String>();

	public abstract void doAction() throws SQLException;

	/**
	 * Runs one request the way the host does: fields and parameters from the request, a fresh reply
	 * document whose root carries status "ok", or "error" with the text of setErrorStatus or of the
	 * exception.
	 */
	public Document run(Connection con, int userID, Map<String, String> params)
	{
		Document doc = newReply();
		rootNode = doc.getDocumentElement();
		this.con = con;
		this.userID = userID;
		this.params.putAll(params);
		mid = getIntParameter("mid", -1);
		cid = getIntParameter("cid", -1);
		try
		{
			doAction();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			setErrorStatus(String.valueOf(ex.getMessage()));
		}
		return doc;
	}

	/** An empty reply: root "data" with status ok. */
	public static Document newReply()
	{
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			((Element)doc.appendChild(doc.createElement("data"))).setAttribute("status", "ok");
			return doc;
		}
		catch (Exception ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	protected String getParameter(String name)
	{
		return params.get(name);
	}

	protected String getParameter(String name, String defaultValue)
	{
		String value = params.get(name);
		return value == null ? defaultValue : value;
	}

	protected int getIntParameter(String name, int defaultValue)
	{
		return (int)getLongParameter(name, defaultValue);
	}

	protected long getLongParameter(String name, long defaultValue)
	{
		try
		{
			return Long.parseLong(params.get(name).trim());
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}

	protected java.util.Date getDateParameter(String name)
	{
		return getDateParameter(name, null);
	}

	protected java.util.Date getDateParameter(String name, java.util.Date defaultValue)
	{
		String value = params.get(name);
		if (value == null || value.trim().length() == 0)
			return defaultValue;
		try
		{
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
			format.setLenient(false);
			return format.parse(value.trim());
		}
		catch (ParseException ex)
		{
			return defaultValue;
		}
	}

	protected Element createElement(Element parent, String name)
	{
		return Utils.createElement(parent, name);
	}

	protected void createTextNode(Element parent, String text)
	{
		parent.appendChild(parent.getOwnerDocument().createTextNode(text));
	}

	protected void addListItem(Element parent, String tag, String id, String title)
	{
		Element item = createElement(parent, tag);
		item.setAttribute("id", id);
		item.setAttribute("title", title);
	}

	protected void setErrorStatus(String text)
	{
		rootNode.setAttribute("status", "error");
		rootNode.setAttribute("text", text);
	}

	protected void setMsg(String text)
	{
		rootNode.setAttribute("msg", text);
	}

	protected PreparedStatement getPreparedStatement(String query) throws SQLException
	{
		return con.prepareStatement(query);
	}

	protected String convertIpToString(long ip)
	{
		return Utils.convertLongIpToString(ip);
	}
}
