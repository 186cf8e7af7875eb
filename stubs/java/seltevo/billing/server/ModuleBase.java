/* Stand-in of the billing host: base class of a module's installer and contract hooks. */
package seltevo.billing.server;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class ModuleBase
{
	protected Connection con;
	protected String query;

	/** The host sets the connection before it calls a contract hook. */
	public void setConnection(Connection con)
	{
		this.con = con;
	}

	protected void dropExistTable(Connection con, String table) throws SQLException
	{
		con.createStatement().executeUpdate("DROP TABLE IF EXISTS " + table);
	}
}
