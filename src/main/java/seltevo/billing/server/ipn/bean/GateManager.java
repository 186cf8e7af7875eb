/*
 * Reads and writes gates (host, port, keyword, comment and the date1/date2 bounds) in
 * ipn_gate_<mid> and their contract links in ipn_user_gate_<mid>, all through the Connection and
 * mid passed to the constructor. Every reader maps rows into Gate objects through
 * loadFromResultSet. Errors are printed and not rethrown, so readers return an empty Vector or
 * null instead.
 */
package seltevo.billing.server.ipn.bean;

import seltevo.billing.server.util.TimeUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Vector;

public class GateManager{
	private Connection con;
	private int mid=-1;
	
	public GateManager(Connection con, int mid){
		this.con=con;
		this.mid=mid;
	}
	
	/**
	 * The gate row is deleted first and then every link whose fwid names it. If the first
	 * statement throws, the links are left in place.
	 */
	public void deleteGate(int gateID){
		String query=null;
		try{
			Statement st=con.createStatement();
			query="DELETE FROM ipn_gate_"+mid+" WHERE id="+gateID;
			st.executeUpdate(query);
			query="DELETE FROM ipn_user_gate_"+mid+" WHERE fwid="+gateID;
			st.executeUpdate(query);
			st.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
		
	public Vector getGatesList(){
		Vector result=new Vector();
		String query=null;
		PreparedStatement ps=null;
		try{
			query="SELECT * FROM ipn_gate_"+mid+" ORDER BY host, port";
			ps=con.prepareStatement(query);
			ResultSet rs=ps.executeQuery();
			while(rs.next()){
				Gate gate=new Gate();
				loadFromResultSet(rs,gate);
				result.add(gate);
			}
			ps.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * A gate qualifies when each bound is null or time lies inside it, both ends inclusive, so a
	 * gate with no dates is always returned.
	 */
	public Vector getGatesList(Calendar time){
		Vector result=new Vector();
		String query=null;
		PreparedStatement ps=null;
		try{
			query="SELECT * FROM ipn_gate_"+mid+" WHERE "+
					"( date1 IS NULL OR date1<=? ) AND "+
					"( date2 IS NULL OR date2>=? )";
			ps=con.prepareStatement(query);
			ps.setDate(1, TimeUtils.convertCalendarToSqlDate(time));
			ps.setDate(2, TimeUtils.convertCalendarToSqlDate(time));
			ResultSet rs=ps.executeQuery();
			while(rs.next()){
				Gate gate=new Gate();
				loadFromResultSet(rs,gate);
				result.add(gate);
			}
			ps.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	private void loadFromResultSet(ResultSet rs, Gate gate) throws SQLException{
		gate.setID(rs.getInt("id"));
		gate.setHost(rs.getString("host"));
		gate.setPort(rs.getInt("port"));
		gate.setComment(rs.getString("comment"));
		gate.setDate1(TimeUtils.converDateToCalendar(rs.getDate("date1")));
		gate.setDate2(TimeUtils.converDateToCalendar(rs.getDate("date2")));
		gate.setKeyword(rs.getString("keyword"));
	}
	
	/**
	 * Returns null both when no row has this id and when the query fails.
	 */
	public Gate getGateByID(int gateID){
		Gate result=null;
		try{
			String query="SELECT * FROM ipn_gate_"+mid+" WHERE id=?";
			PreparedStatement ps=con.prepareStatement(query);
			ps.setInt(1,gateID);
			ResultSet rs=ps.executeQuery();
			if(rs.next()){
				result=new Gate();
				loadFromResultSet(rs,result);
			}
			ps.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The literal "new" inserts a row; any other value is bound as the id to update. A null
	 * keyword or comment is stored as an empty string. Neither branch writes date1 or date2.
	 */
	public void updateGate(String gateID, Gate gate){
		String query=null;
		PreparedStatement ps=null;
		try{
			if("new".equals(gateID)){
				query="INSERT INTO ipn_gate_"+mid+" ( host, port, keyword, comment ) "+
						"VALUES ( ?, ?, ?, ? )";
				ps=con.prepareStatement(query);
				ps.setString(1,gate.getHost());
				ps.setInt(2,gate.getPort());
				ps.setString(3,gate.getKeyword()==null?"":gate.getKeyword());
				ps.setString(4,gate.getComment()==null?"":gate.getComment());
				ps.executeUpdate();
			}else{
				query="UPDATE ipn_gate_"+mid+" SET "+
						"host=?, port=?, keyword=?, "+
						"comment=? WHERE id=?";
				ps=con.prepareStatement(query);
				ps.setString(1,gate.getHost());
				ps.setInt(2,gate.getPort());
				ps.setString(3,gate.getKeyword()==null?"":gate.getKeyword());
				ps.setString(4,gate.getComment()==null?"":gate.getComment());
				ps.setString(5,gateID);
				ps.executeUpdate();
			}
			ps.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Runs two queries: first it collects the contract's fwid values, then it loads those gates
	 * ordered by host and port.
	 */
	public Vector getContractGates(int cid){
		Vector result=new Vector();
		String query=null;
		PreparedStatement ps=null;
		try{
			query="SELECT fwid FROM ipn_user_gate_"+mid+" WHERE cid=?";
			ps=con.prepareStatement(query);
			ps.setInt(1,cid);
			ResultSet rs=ps.executeQuery();
			// Starting the list with -1 keeps the IN clause valid when the contract has no links,
			// e.g. fwids 3 and 5 give "-1,3,5".
			StringBuffer fwids=new StringBuffer("-1");
			while(rs.next()){
				fwids.append(",");
				fwids.append(rs.getInt(1));
			}
			ps.close();
			
			query="SELECT * FROM ipn_gate_"+mid+" WHERE id IN ( "+
					fwids.toString()+" ) ORDER BY host, port";
			ps=con.prepareStatement(query);
			rs=ps.executeQuery();
			while(rs.next()){
				Gate gate=new Gate();
				result.add(gate);
				loadFromResultSet(rs,gate);
			}
			ps.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
}
