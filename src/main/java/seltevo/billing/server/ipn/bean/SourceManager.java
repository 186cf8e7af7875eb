/*
 * Keeps the set of source ids linked to an address range id in one module's ipn_user_source_
 * table: one method reads the set, and the other replaces it whole.
 */
package seltevo.billing.server.ipn.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.StringTokenizer;

public class SourceManager
{
 private Connection con;
 private int mid=-1;

 public SourceManager(Connection con,int mid)
 {
  this.con=con;
  this.mid=mid;
 }

 public HashSet getAdressRangeSources(int aid)
 {
  HashSet result=new HashSet();

  try
  {
    String query= new StringBuffer().append("SELECT source_id FROM ipn_user_source_")
                                    .append(mid)
                                    .append(" WHERE aid=?").toString();

    PreparedStatement ps=con.prepareStatement(query);
    ps.setInt(1,aid);
    ResultSet rs=ps.executeQuery();
    while(rs.next()) result.add(new Integer(rs.getInt(1)));
    ps.close();
  }
  catch(Exception ex)
  {
   ex.printStackTrace();
  }

  return result;
 }

 /* сохранить сразу все */
 public void updateAddressRangeSources(int aid, String sources)
 {
  try
  {
    // Existing links are deleted first, so an empty sources string leaves the range with no
    // sources.
    String query= new StringBuffer().append("DELETE FROM ipn_user_source_")
                                    .append(mid)
                                    .append(" where aid=?").toString();
    PreparedStatement ps=con.prepareStatement(query);
    ps.setInt(1,aid);
    ps.executeUpdate();  
    ps.close();

    query= new StringBuffer().append("INSERT INTO ipn_user_source_")
                                    .append(mid)
                                    .append(" ( aid, source_id ) values ( ?, ? )").toString();

    ps=con.prepareStatement(query);
    // The aid parameter is bound once and kept for every insert in the loop.
    ps.setInt(1,aid);

    StringTokenizer stringTokenizer=new StringTokenizer(sources,",");
    while(stringTokenizer.hasMoreTokens())
    {
     // Each token is inserted on its own, so "3, x, 5" saves 3 and 5 and only prints the error for
     // x.
     try
     {
      int i=Integer.parseInt(stringTokenizer.nextToken().trim());
      ps.setInt(2,i);
      ps.executeUpdate();
     }
     catch(Exception e)
     {
      e.printStackTrace();
     }
    }
    ps.close();

  }
  catch(Exception ex)
  {
   ex.printStackTrace();
  }
 }

}
