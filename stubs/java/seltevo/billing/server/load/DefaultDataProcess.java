/* Stand-in of the billing host: base class of a module's hourly traffic processing, with the host's error log. */
package seltevo.billing.server.load;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public abstract class DefaultDataProcess
{
	protected Connection con;
	protected Log logger = new Log();
	protected SimpleDateFormat YYYYMMDD = new SimpleDateFormat("yyyyMMdd");

	public abstract void proccess(int mid, Timestamp hour, int source, Connection con);

	protected void markProcessed(Timestamp hour, int source) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("REPLACE INTO load_processed ( hour, source ) VALUES ( ?, ? )");
		ps.setTimestamp(1, hour);
		ps.setInt(2, source);
		ps.executeUpdate();
		ps.close();
	}

	protected void clearErrorLog(Connection con, Date date, int hh, int mid) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("DELETE FROM load_error WHERE dt=? AND hh=? AND mid=?");
		bind(ps, date, hh, mid).executeUpdate();
		ps.close();
	}

	/** Parameters 4 (title) and 5 (text) are left to the caller. */
	protected PreparedStatement getInsertErrorLog(Connection con, Date date, int hh, int mid) throws SQLException
	{
		return bind(con.prepareStatement("INSERT INTO load_error ( dt, hh, mid, title, text ) VALUES ( ?, ?, ?, ?, ? )"),
			date, hh, mid);
	}

	private PreparedStatement bind(PreparedStatement ps, Date date, int hh, int mid) throws SQLException
	{
		ps.setDate(1, date);
		ps.setInt(2, hh);
		ps.setInt(3, mid);
		return ps;
	}

	public static class Log
	{
		public void info(String text)
		{
			System.out.println("INFO: " + text);
		}

		public void debug(String text)
		{
			System.out.println("DEBUG: " + text);
		}
	}
}
