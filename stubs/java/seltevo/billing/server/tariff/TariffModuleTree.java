/* Stand-in of the billing host's tariff engine: prices traffic by the contract's price per service. */
package seltevo.billing.server.tariff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TariffModuleTree
{
	private Connection con;

	TariffModuleTree(Connection con)
	{
		this.con = con;
	}

	/** "reset" and "init" are accepted; "calculate" answers cost and divisor, when the contract has a price for the service. */
	public void processRequest(TariffRequest req)
	{
		if (!"calculate".equals(req.getRequestParam("action")))
		{
			req.setAccepted(true);
			return;
		}
		try
		{
			PreparedStatement ps = con.prepareStatement("SELECT cost, divisor FROM tariff_price WHERE cid=? AND sid=?");
			ps.setInt(1, (Integer)req.getRequestParam("cid"));
			ps.setInt(2, (Integer)req.getRequestParam("sid"));
			ResultSet rs = ps.executeQuery();
			if (rs.next())
			{
				req.setResponseParam("cost", rs.getFloat(1));
				req.setResponseParam("divisor", rs.getLong(2));
				req.setAccepted(true);
			}
			ps.close();
		}
		catch (Exception ex)
		{
			req.addError(ex.toString());
		}
	}
}
