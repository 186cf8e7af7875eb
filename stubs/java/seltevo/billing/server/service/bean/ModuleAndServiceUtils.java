/* Stand-in of the billing host: the services of a module. */
package seltevo.billing.server.service.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class ModuleAndServiceUtils
{
	private Connection con;

	public ModuleAndServiceUtils(Connection con)
	{
		this.con = con;
	}

	public ArrayList getServices(int mid)
	{
		ArrayList result = new ArrayList();
		try
		{
			PreparedStatement ps = con.prepareStatement("SELECT id, title FROM service WHERE mid=? ORDER BY title");
			ps.setInt(1, mid);
			readServices(ps, result);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	/** Adds a Service for each row (id, title) of the query, then closes it. */
	public static void readServices(PreparedStatement ps, Collection result) throws SQLException
	{
		ResultSet rs = ps.executeQuery();
		while (rs.next())
			result.add(new Service(rs.getInt(1), rs.getString(2)));
		ps.close();
	}
}
