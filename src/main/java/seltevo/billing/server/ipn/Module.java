/*
 * Creates and removes the eight tables a module instance uses, each named with the module id as
 * suffix, and handles one contract's rows in them. install creates them only when absent, and
 * uninstall drops the same eight. closeContract sets end dates on the contract's address ranges.
 * deleteContract and serializeContract walk the tables in the same order: range rows by cid, then
 * source rows by the range ids found, then the gate, status and status-log rows by cid.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.server.ModuleBase;
import seltevo.billing.server.util.TimeUtils;
import seltevo.billing.server.util.Utils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.w3c.dom.Element;

public class Module extends ModuleBase
{
	public String getWebXSLT()
	{
		return "ipn.xsl";
	}

	/**
	 * IF NOT EXISTS means a repeated install keeps existing tables and their data.
	 */
	public void install(Connection con, int mid) throws SQLException
	{
		// One Statement serves all eight creates and is closed after the last; if one create
		// fails, the tables after it are not made.
		Statement st = con.createStatement();

		// Each range row ties a contract to address and port bounds over an optional date span; a
		// NULL date2 counts as open in closeContract.
		query = 
		"CREATE TABLE IF NOT EXISTS ipn_user_range_"+mid+" ("
		+" id int(10)  NOT NULL auto_increment,"
		+"cid int(10)  NOT NULL default '0',"
		+"addr1 int(10) unsigned NOT NULL default '0',"
		+"addr2 int(10) unsigned NOT NULL default '0',"
		+"port1 int(10) NOT NULL default '0',"
		+"port2 int(10) NOT NULL default '0',"
		+"date1 date default NULL,"
		+"date2 date default NULL,"
		+"comment varchar(200) NOT NULL default '',"
		+"PRIMARY KEY  (id),"
		+"KEY cid ( cid ), "
		+"KEY date1 ( date1 ), "
		+"KEY date2 ( date2 ) "
		+") ENGINE=MyISAM";
		st.executeUpdate(query);

		// Gate rows belong to a contract and carry an fwid and the rule text.
		query =
		"CREATE TABLE IF NOT EXISTS ipn_user_gate_"+mid+
		"( id int(10)  NOT NULL auto_increment,"
		+"cid int(10)  NOT NULL default '0',"
		+"fwid int(10)  NOT NULL default '0',"
		+"rule_txt text NOT NULL,"
		+"PRIMARY KEY  (id),"
		+"KEY cid ( cid ), "
		+"KEY fwid ( fwid ) "
		+") ENGINE=MyISAM";
		st.executeUpdate(query);

		query= "CREATE TABLE IF NOT EXISTS ipn_rule_pattern_"+mid+" ( id int(11) NOT NULL auto_increment,"
		+"title varchar(255) NOT NULL default '',"
		+"pattern text NOT NULL,"
		+"comment varchar(255) NOT NULL default '',"
		+"PRIMARY KEY  (id)) ENGINE=MyISAM";
		st.executeUpdate(query);

		query ="CREATE TABLE IF NOT EXISTS ipn_gate_"+mid+" ( id int(10)  NOT NULL auto_increment,"
		+"host varchar(50) NOT NULL default '',"
		+"port int(11) NOT NULL default '0',"
		+"keyword varchar(15) NOT NULL default '',"
		+"date1 date,"
		+"date2 date,"
		+"comment varchar(255) NOT NULL default '',"
		+"PRIMARY KEY  (id)) ENGINE=MyISAM";
		st.executeUpdate(query);

		// Each service row ties a sid to source, direct, address and port values over an optional
		// date span.
		query = "CREATE TABLE IF NOT EXISTS ipn_service_"+mid+" ( id int(11) NOT NULL auto_increment,"
		+"pos int(10)  NOT NULL default '0',"
		+"date1 date default NULL,"
		+"date2 date default NULL,"
		+"sid int(10)  NOT NULL default '0',"
		+"source int(10)  NOT NULL default '0',"
		+"direct int(10)  NOT NULL default '0',"
		+"addr1 int(10) unsigned NOT NULL default '0',"
		+"addr2 int(10) unsigned NOT NULL default '0',"
		+"port1 int(10) NOT NULL default '0',"
		+"port2 int(10) NOT NULL default '0',"
		+"comment varchar(200) NOT NULL default '',"
		+"PRIMARY KEY  (id),"
		+"KEY date1 ( date1 ), "
		+"KEY date2 ( date2 ) "
		+") ENGINE=MyISAM";
		st.executeUpdate(query);

		// One status value per contract; the next table logs status actions with time, user and
		// comment.
		query ="CREATE TABLE IF NOT EXISTS ipn_contract_status_"+mid+"("
		+"cid int(10)  NOT NULL default '0',"
		+"status tinyint(3)  NOT NULL default '0',"
		+"KEY cid ( cid )"		
		+") ENGINE=MyISAM";
		st.executeUpdate(query);

		query = "CREATE TABLE IF NOT EXISTS ipn_contract_status_log_"+mid+"( "
		+"dt datetime NOT NULL default '0000-00-00 00:00:00',"
		+"cid int(10)  NOT NULL default '0',"
		+"action tinyint(4) NOT NULL default '0',"		
		+"uid int(11) NOT NULL default '0',"
		+"comment char(200) NOT NULL default ''," 
		+"KEY cid ( cid )"
		+") ENGINE=MyISAM"; 
		st.executeUpdate(query);
		
		// Links range ids (aid) to source ids. It has no cid column, so contract operations reach
		// it only through the range ids.
		query = "CREATE TABLE IF NOT EXISTS ipn_user_source_"+mid+"( "
		+"aid int(10) NOT NULL default '0',"
		+"source_id int(10) NOT NULL default '0',"
		+"KEY aid ( aid ), "
		+"KEY source_id( source_id )"
		+") ENGINE=MyISAM";
		st.executeUpdate(query);
		st.close();
	}

	public void uninstall(Connection con, int mid) throws SQLException
	{
		// Drops the same eight tables that install creates.
		dropExistTable(con, "ipn_user_range_"+mid);
		dropExistTable(con, "ipn_user_gate_"+mid);
		dropExistTable(con, "ipn_user_source_"+mid);
		dropExistTable(con, "ipn_rule_pattern_"+mid);
		dropExistTable(con, "ipn_gate_"+mid);
		dropExistTable(con, "ipn_service_"+mid);
		dropExistTable(con, "ipn_contract_status_"+mid);
		dropExistTable(con, "ipn_contract_status_log_"+mid);
	}

	public String[] getPackages()
	{
		String p[] = {"seltevo.billing.server.ipn."};
		return p;
	}
	
	public void closeContract(int cid, int mid, Date date) throws SQLException
	{
		// Every range of the contract that is open or ends later gets this end date; ranges that
		// already ended earlier keep theirs.
		query="UPDATE ipn_user_range_"+mid+" SET date2=? WHERE cid=? AND ( date2 IS NULL OR date2>? )";
		PreparedStatement ps = con.prepareStatement(query);
		// The same date is bound as the new end and as the comparison bound: closing on 10 June
		// sets 10 June on an open range or one ending 30 June, while a range ending 31 May keeps
		// its date.
		ps.setDate(1, TimeUtils.convertDateToSQL(date));
		ps.setInt(2, cid);
		ps.setDate(3, TimeUtils.convertDateToSQL(date));
		ps.executeUpdate();
		ps.close();
	}
		
	public void deleteContract(int cid, int mid) throws SQLException
	{
		String cidStr = String.valueOf(cid);
		// The range rows' id values come back as aid strings. These are the only way to find the
		// matching source rows, so sources are deleted from this list.
		Vector aids = Utils.deleteRowsFromTable(con, "ipn_user_range_"+mid, "cid", cidStr, "id");
		int size = aids.size();
		for(int i=0; i<size; i++)
		{
			String aid = (String)aids.get(i);	
			Utils.deleteRowsFromTable(con, "ipn_user_source_"+mid, "aid", aid, null);
		}
		Utils.deleteRowsFromTable(con, "ipn_user_gate_"+mid, "cid", cidStr, null);
		Utils.deleteRowsFromTable(con, "ipn_contract_status_"+mid, "cid", cidStr, null);
		Utils.deleteRowsFromTable(con, "ipn_contract_status_log_"+mid, "cid", cidStr, null);
	}

	public void serializeContract(int cid, int mid, Element tables) throws SQLException
	{
		String cidStr = String.valueOf(cid);
		// Follows the delete order: range rows go into the XML element first, and their ids select
		// the source rows.
		Vector aids = Utils.addItemsFromRS(con, tables, "ipn_user_range_"+mid,"cid", cidStr, "id");
		for(int i=0; i<aids.size(); i++)
		{
			String aid = (String)aids.get(i);
			Utils.addItemsFromRS(con, tables, "ipn_user_source_"+mid, "aid", aid, null);
		}
		Utils.addItemsFromRS(con, tables, "ipn_user_gate_"+mid,"cid", cidStr, null);
		Utils.addItemsFromRS(con, tables, "ipn_contract_status_"+mid, "cid", cidStr, null);
		Utils.addItemsFromRS(con, tables, "ipn_contract_status_log_"+mid, "cid", cidStr, null);
	}

}
