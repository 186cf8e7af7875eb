/*
 * Manages per-contract gate rule texts in one module's ipn_user_gate_ table: rules can be listed
 * by contract or by gate, fetched by id, saved and deleted. Reads map rows through
 * loadFromResultSet and print errors, returning an empty list or null. Only the save method throws
 * SQLException to its caller.
 */
package seltevo.billing.server.ipn.bean;

import seltevo.billing.common.CommonUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class UserGateRuleManager
{
 private Connection con;
 /**
  * Module id appended to each table name; it stays -1 until the constructor sets it.
  */
 private int mid=-1;

 public UserGateRuleManager(Connection con,int mid)
 {
  this.con=con;
  this.mid=mid;
 }

 public Vector getUserGateRules(int cid)
 {
   Vector result=new Vector(5);
   String query=null;
   PreparedStatement ps=null;

   try
   {
    // cid holds the contract id; every rule stored for that contract is listed, whatever its gate.
    query= new StringBuffer().append("SELECT * FROM ipn_user_gate_")
                             .append(mid)
                             .append(" WHERE cid=?").toString();
    ps=con.prepareStatement(query);
    ps.setInt(1,cid);
    ResultSet rs=ps.executeQuery();

    while(rs.next())
    {
     UserGateRule rule=new UserGateRule();
     result.add(rule);
     loadFromResultSet(rs,rule);
    }

    ps.close();
   }
   catch(Exception ex)
   {
     ex.printStackTrace();
   }

   return result;
 }


 public Vector getUserGateRulesForGate(int gid)
 {
   Vector result=new Vector(5);
   String query=null;
   PreparedStatement ps=null;

   try
   {
    // The same listing keyed on fwid, the column holding the gate id.
    query= new StringBuffer().append("SELECT * FROM ipn_user_gate_")
                             .append(mid)
                             .append(" WHERE fwid=?").toString();
    ps=con.prepareStatement(query);
    ps.setInt(1,gid);
    ResultSet rs=ps.executeQuery();

    while(rs.next())
    {
     UserGateRule rule=new UserGateRule();
     result.add(rule);
     loadFromResultSet(rs,rule);
    }

    ps.close();
   }
   catch(Exception ex)
   {
     ex.printStackTrace();
   }

   return result;
 }


 public UserGateRule getUserGateRule(int id)
 {
   UserGateRule result=null;
   String query=null;
   PreparedStatement ps=null;

   try
   {
    query= new StringBuffer().append("SELECT * FROM ipn_user_gate_")
                             .append(mid)
                             .append(" WHERE id=?").toString();
    ps=con.prepareStatement(query);
    ps.setInt(1,id);

    ResultSet rs=ps.executeQuery();

    // Only the first row is used; null means there is no rule with that id.
    if (rs.next())
    {
     result=new UserGateRule();
     loadFromResultSet(rs,result);
    }

    ps.close();
   }
   catch(Exception ex)
   {
     ex.printStackTrace();
   }

   return result;
 }

 public void updateUserGateRule(String id,UserGateRule ugr) throws SQLException
 {
   String query=null;
   PreparedStatement ps=null;

   try
   {
    // A "new" save first deletes any rule with the same contract and gate and then inserts, so
    // that pair keeps just the latest text.
    if ("new".equals(id))
    {
     query=new StringBuffer().append("DELETE FROM ipn_user_gate_")
                             .append(mid)
                             .append(" WHERE cid=? and fwid=?").toString();
     ps=con.prepareStatement(query);

     ps.setInt(1,ugr.getContractID());
     ps.setInt(2,ugr.getGateID());
     ps.executeUpdate();  
     ps.close();

     query= new StringBuffer().append("INSERT INTO ipn_user_gate_")
                              .append(mid)
                              .append(" ( cid, fwid, rule_txt ) ")
                              .append("VALUES ( ?, ?, ? )").toString();
     ps=con.prepareStatement(query);
     ps.setInt(1,ugr.getContractID());
     ps.setInt(2,ugr.getGateID());
     ps.setString(3,ugr.getRuleText());
    
    }
    else
    {
     // Any other id updates only the text, leaving contract and gate as stored; the id is parsed
     // with -1 passed as the fallback.
     query=new StringBuffer().append("UPDATE ipn_user_gate_")
                             .append(mid)
                             .append(" SET rule_txt=? WHERE id=?").toString();
     ps=con.prepareStatement(query);
     ps.setString(1,ugr.getRuleText());
     ps.setInt(2,CommonUtils.parseIntString(id,-1));
    }

    // Runs whichever statement the branch above prepared, insert or update.
    ps.executeUpdate();
    ps.close();
   }
   catch(SQLException ex)
   {
     // The caller is told, since the delete of a "new" save may have run already.
     ex.printStackTrace();
     throw ex;
   }
 }

 /**
  * Maps id, cid, fwid and rule_txt onto the rule's id, contract id, gate id and text.
  */
 private void loadFromResultSet(ResultSet rs,UserGateRule rule) throws SQLException
 {
  rule.setID(rs.getInt("id"));
  rule.setContractID(rs.getInt("cid"));
  rule.setGateID(rs.getInt("fwid"));
  rule.setRuleText(rs.getString("rule_txt"));
 }


 public void deleteUserGateRule(int id)
 {
  String query=null;
  PreparedStatement ps=null;
  try
  {
   // Removes one rule by id; unlike the save, errors here are printed, not thrown.
   query= new StringBuffer().append("DELETE FROM ipn_user_gate_")
                            .append(mid)
                            .append(" WHERE id=?").toString();
   ps=con.prepareStatement(query);
   ps.setInt(1,id);
   ps.executeUpdate();
   ps.close();
  }
  catch(Exception ex)
  {
   ex.printStackTrace();
  }
 }

}
