/*
 * Static helpers shared by the module's tests. reset drops every table, reconnects and installs
 * the module under MID, so each test starts from an empty schema. request builds a client Request
 * for the ipn module and hands it to the host's dispatch, and the small DOM and SQL readers pull
 * single values out of the replies and the database. loadTraffic uses reset and then seeds
 * contracts, services, ranges, sources and service links before it runs the host's loader over a
 * traffic file it writes.
 */
package seltevo.billing;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import java.nio.file.Files;
import java.nio.file.Path;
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
	/**
	 * Read once when the class loads; every per-module table name the tests use ends with this
	 * number.
	 */
	public static final int MID = Host.setting("mid");

	public static Connection reset() throws SQLException
	{
		Connection con = Host.connection();
		Statement st = con.createStatement();
		// The names are collected first because running DROP on the same Statement closes this
		// result set, which would end the loop after the first table.
		ResultSet rs = st.executeQuery("SHOW TABLES");
		List<String> tables = new ArrayList<String>();
		while (rs.next())
			tables.add(rs.getString(1));
		for (String table : tables)
			st.executeUpdate("DROP TABLE " + table);
		Host.reconnect();
		// The connection is taken again after reconnect, so install and the caller both use the
		// new one.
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
		// Parameters are read as name and value pairs: request("UpdateGate", "id", "new", "host",
		// "gw1") sets id to new and host to gw1. An odd count throws on the missing value.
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
		// Returns null when the tag is absent, since item(0) of an empty node list is null.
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
		// Returns the first generated key, or 0 when there is none; loadTraffic takes the ids of
		// its ranges from this value.
		return rs.next() ? rs.getInt(1) : 0;
	}

	public static String value(String sql) throws SQLException
	{
		ResultSet rs = Host.connection().createStatement().executeQuery(sql);
		// Only the first column of the first row is read; the result is null when the query
		// returns no rows.
		return rs.next() ? rs.getString(1) : null;
	}

	/**
	 * Contracts 1 and 2 with a range each, services 7 (outgoing web) and 8 (incoming), and the traffic
	 * of 2026-11-10 13:00 loaded; returns the ids of the ranges.
	 */
	public static int[] loadTraffic(Path dir) throws Exception
	{
		reset();
		update("INSERT INTO contract ( id, title ) VALUES ( 1, 'C1' ), ( 2, 'C2' )");
		update("INSERT INTO contract_service ( cid, sid ) VALUES ( 1, 7 ), ( 1, 8 )");
		update("INSERT INTO service ( id, mid, title ) VALUES ( 7, " + MID + ", 'Web' ), ( 8, " + MID + ", 'Incoming' )");
		// Each range covers 256 consecutive addresses and ports up to 65535, and the second range
		// starts right after the first one ends.
		int range1 = update("INSERT INTO ipn_user_range_" + MID + " ( cid, addr1, addr2, port2, date1 ) VALUES ( 1, 167772160, 167772415, 65535, '2026-01-01' )");
		int range2 = update("INSERT INTO ipn_user_range_" + MID + " ( cid, addr1, addr2, port2, date1 ) VALUES ( 2, 167772416, 167772671, 65535, '2026-01-01' )");
		update("INSERT INTO ipn_user_source_" + MID + " ( aid, source_id ) VALUES ( " + range1 + ", 1 ), ( " + range2 + ", 1 )");
		// outgoing web of source 1 is service 7; incoming traffic of any source is service 8
		update("INSERT INTO ipn_service_" + MID + " ( pos, source, direct, port1, port2, sid, comment ) VALUES ( 1, 1, 1, 80, 80, 7, '' ), ( 2, 0, 2, 0, 0, 8, '' )");
		Path file = dir.resolve("traffic");
		// The lines mix space and tab separators, one has a doubled space and the last is not
		// numeric, so the load meets more than one layout.
		Files.writeString(file, String.join("\n",
			"167772165 1234 134744072 80 1000",
			"134744072\t80\t167772165\t1234\t500",
			"167772417 1000 134743044 80 300",
			"16843009 1 33686018 2 77",
			"167772166 1111 151587081 25 40",
			"167772165  1234 134744072 80 24",
			"a bad line"));
		// Runs the host's command-line entry with the load command, the argument 1 and the hour in
		// year-month-day-hour form, on the file just written.
		Host.main(new String[] {"load", "1", "2026-11-10-13", file.toString()});
		return new int[] {range1, range2};
	}

}
