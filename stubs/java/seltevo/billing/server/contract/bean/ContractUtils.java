/* Stand-in of the billing host: a contract's services, title, accounts and balance. */
package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import seltevo.billing.server.service.bean.ModuleAndServiceUtils;

public class ContractUtils
{
	private Connection con;

	public ContractUtils(Connection con)
	{
		this.con = con;
	}

	public Vector getContractService(int cid, int mid)
	{
		Vector result = new Vector();
		try
		{
			PreparedStatement ps = con.prepareStatement("SELECT s.id, s.title FROM service s JOIN contract_service cs"
				+ " ON cs.sid=s.id WHERE cs.cid=? AND s.mid=? ORDER BY s.title");
			ps.setInt(1, cid);
			ps.setInt(2, mid);
			ModuleAndServiceUtils.readServices(ps, result);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	public String getContractTitle(int cid, boolean withComment)
	{
		BGContract contract = new ContractManager(con).getContractByID(cid);
		if (contract == null)
			return "";
		return withComment ? contract.getTitle() + " [ " + contract.getComment() + " ]" : contract.getTitle();
	}

	/** Payments up to the end of the month of time, less the balances' accounts up to that month. */
	public float getBalance(Calendar time, int cid) throws SQLException
	{
		Calendar next = new GregorianCalendar(time.get(Calendar.YEAR), time.get(Calendar.MONTH), 1);
		next.add(Calendar.MONTH, 1);
		PreparedStatement ps = con.prepareStatement("SELECT (SELECT COALESCE(SUM(summa),0) FROM contract_payment"
			+ " WHERE cid=? AND dt<?) - (SELECT COALESCE(SUM(summa),0) FROM contract_balance WHERE cid=? AND yy*12+mm<=?)");
		ps.setInt(1, cid);
		ps.setDate(2, new java.sql.Date(next.getTimeInMillis()));
		ps.setInt(3, cid);
		ps.setInt(4, time.get(Calendar.YEAR) * 12 + time.get(Calendar.MONTH) + 1);
		ResultSet rs = ps.executeQuery();
		rs.next();
		float result = rs.getFloat(1);
		ps.close();
		return result;
	}

	public void setContractAccount(int cid, Calendar month, int sid, float summa) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("REPLACE INTO contract_account ( cid, yy, mm, sid, summa ) VALUES ( ?, ?, ?, ?, ? )");
		ps.setInt(1, cid);
		ps.setInt(2, month.get(Calendar.YEAR));
		ps.setInt(3, month.get(Calendar.MONTH) + 1);
		ps.setInt(4, sid);
		ps.setFloat(5, summa);
		ps.executeUpdate();
		ps.close();
	}

	/** The month's balance row: the sum of that month's accounts. */
	public void setBalanceFromAccount(int cid, Calendar month) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("REPLACE INTO contract_balance ( cid, yy, mm, summa )"
			+ " SELECT ?, ?, ?, COALESCE(SUM(summa),0) FROM contract_account WHERE cid=? AND yy=? AND mm=?");
		for (int i = 0; i < 2; i++)
		{
			ps.setInt(1 + 3 * i, cid);
			ps.setInt(2 + 3 * i, month.get(Calendar.YEAR));
			ps.setInt(3 + 3 * i, month.get(Calendar.MONTH) + 1);
		}
		ps.executeUpdate();
		ps.close();
	}
}
