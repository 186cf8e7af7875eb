/* Stand-in of the billing host: reads contracts and gives them their tariff. */
package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;

import seltevo.billing.server.tariff.TariffTreeSet;

public class ContractManager
{
	private Connection con;

	public ContractManager(Connection con)
	{
		this.con = con;
	}

	public BGContract getContractByID(int cid)
	{
		try
		{
			PreparedStatement ps = con.prepareStatement("SELECT title, comment, climit FROM contract WHERE id=?");
			ps.setInt(1, cid);
			ResultSet rs = ps.executeQuery();
			BGContract result = null;
			if (rs.next())
			{
				result = new BGContract();
				result.setID(cid);
				result.set(rs.getString(1), rs.getString(2), rs.getFloat(3));
			}
			ps.close();
			return result;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/** The stand-in tariff of a contract: its prices per service (host table tariff_price). */
	public void setRealtimeTariffTreeSet(BGContract contract, Calendar time, String module, int mid, boolean realtime)
	{
		contract.setTts(new TariffTreeSet(con));
	}
}
