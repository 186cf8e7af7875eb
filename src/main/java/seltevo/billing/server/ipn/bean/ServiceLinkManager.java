/*
 * Reads, saves and deletes service link rows in the ipn_service_ table whose name ends with the
 * module id given at construction, so every query works on that one module's table. Each query
 * method prepares a statement on the shared connection and maps rows through loadFromResultSet
 * into ServiceLink objects. Errors are printed, not thrown, so callers get an empty list, null or
 * no change instead. getReference turns a loaded link into one line of text giving its direction,
 * address range and port range.
 */
package seltevo.billing.server.ipn.bean;

import seltevo.billing.common.CommonUtils;
import seltevo.billing.server.util.TimeUtils;
import seltevo.billing.server.util.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

public class ServiceLinkManager
{
 /**
  * Module id appended to every table name; it stays -1 until the constructor sets it.
  */
 private int mid=-1;
 /**
  * The connection is only borrowed: statements are closed here, but the connection is left to the
  * caller.
  */
 private Connection con;

 public ServiceLinkManager(Connection con,int mid)
 {
  this.con=con;
  this.mid=mid;
 }

 /* последовательно возвращает все привязки к услугам */
 public Vector getServiceLinkList()
 {
   Vector result=new Vector();
   String query=null;
   PreparedStatement ps=null;

   try
   {
    // Rows come back ordered by pos, so the list keeps the configured order of the links.
    query= new StringBuffer().append("SELECT * FROM ipn_service_")
                             .append(mid)
                             .append(" ORDER BY pos").toString();
    ps=con.prepareStatement(query);
    ResultSet rs=ps.executeQuery();

    while(rs.next())
    {
     ServiceLink sl=new ServiceLink();
     loadFromResultSet(rs,sl);
     result.add(sl);
    }

    ps.close();
   }
   catch(Exception ex)
   {
     ex.printStackTrace();
   }

   return result;
 }
 /* последовательно возвращает все привязки к услугам, действующие на указанную дату */
 public Vector getServiceLinkList(Calendar date)
 {
   Vector result=new Vector(100,20);

   if (date==null) { System.err.println("ipn.ServiceFinder::getServiceLinkList() date=NULL"); return result; }

   String query=null;
   PreparedStatement ps=null;

   try
   {
    // Both bounds are inclusive and a NULL bound is open: a link with date1 NULL and date2 March
    // 31 matches March 15 and March 31 but not April 1.
    query= new StringBuffer().append("SELECT * FROM ipn_service_")
                             .append(mid)
                             .append(" WHERE ( date1 IS NULL OR date1<=? ) AND ( date2 IS NULL OR date2 >=? )")
                             .append(" ORDER BY pos").toString();
    ps=con.prepareStatement(query);

    ps.setDate(1,TimeUtils.convertCalendarToSqlDate(date));
    ps.setDate(2,TimeUtils.convertCalendarToSqlDate(date));

    ResultSet rs=ps.executeQuery();


    while(rs.next())
    {
     ServiceLink sl=new ServiceLink();
     loadFromResultSet(rs,sl);
     result.add(sl);
    }

    ps.close();
   }
   catch(Exception ex)
   {
     ex.printStackTrace();
   }

   return result;
 }

 public ServiceLink getServiceLink(int id)
 {
   ServiceLink result=null;
   String query=null;
   PreparedStatement ps=null;

   try
   {
    query= new StringBuffer().append("SELECT * FROM ipn_service_")
                             .append(mid)
                             .append(" WHERE id=?").toString();
    ps=con.prepareStatement(query);
    ps.setInt(1,id);

    ResultSet rs=ps.executeQuery();

    // Only the first row is read; with no match the method returns null.
    if (rs.next())
    {
     result=new ServiceLink();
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

 public void updateServiceLink(String id,ServiceLink sl)
 {
   String query=null;
   PreparedStatement ps=null;

   try
   {
    // The literal id "new" inserts a row and lets the database assign its id; any other id updates
    // that row. A null id throws inside the try and is only printed.
    if (id.equals("new"))
    {
     query= new StringBuffer().append("INSERT INTO ipn_service_")
                              .append(mid)
                              .append(" ( pos, date1, date2, source, direct, addr1, addr2, port1, port2, sid, comment  ) ")
                              .append(" VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )").toString();
     ps=con.prepareStatement(query);
    }
    else
    {
     query=new StringBuffer().append("UPDATE ipn_service_")
                             .append(mid)
                             .append(" SET pos=?, date1=?, date2=?, source=?, direct=?, addr1=?, addr2=?, ")
                             .append("port1=?, port2=?, sid=?, comment=? WHERE id=?").toString();
     ps=con.prepareStatement(query);
     // Parameter 12 can be bound before 1 to 11 because all are set before executeUpdate; the id
     // text is parsed with -1 passed as the fallback.
     ps.setInt(12,CommonUtils.parseIntString(id,-1));
    }

    ps.setInt(1,sl.getPos());
    ps.setDate(2,TimeUtils.convertCalendarToSqlDate(sl.getDate1()));
    ps.setDate(3,TimeUtils.convertCalendarToSqlDate(sl.getDate2()));
    // Both column lists put source fourth and sid tenth, so the source id and service id must keep
    // these positions in both statements.
    ps.setInt(4,sl.getSourceID());
    ps.setInt(5,sl.getDirect());
    ps.setLong(6,sl.getAddr1());
    ps.setLong(7,sl.getAddr2());
    ps.setInt(8,sl.getPort1());
    ps.setInt(9,sl.getPort2());
    ps.setInt(10,sl.getServiceID());
    ps.setString(11,sl.getComment());

    ps.executeUpdate();
    ps.close();
   }
   catch(Exception ex)
   {
     ex.printStackTrace();
   }
 }

 /**
  * Fills every field of the link from the current row; the source column goes to the source id and
  * sid to the service id.
  */
 private void loadFromResultSet(ResultSet rs,ServiceLink sl) throws SQLException
 {
  sl.setID(rs.getInt("id"));
  sl.setPos(rs.getInt("pos"));
  sl.setDate1(TimeUtils.converDateToCalendar(rs.getDate("date1")));
  sl.setDate2(TimeUtils.converDateToCalendar(rs.getDate("date2")));
  sl.setAddr1(rs.getLong("addr1"));
  sl.setAddr2(rs.getLong("addr2"));
  sl.setPort1(rs.getInt("port1"));
  sl.setPort2(rs.getInt("port2"));
  sl.setServiceID(rs.getInt("sid"));
  sl.setSourceID(rs.getInt("source"));
  sl.setDirect(rs.getInt("direct"));
  sl.setComment(rs.getString("comment"));
 }


 public void deleteServiceLink(int id)
 {
  String query=null;
  PreparedStatement ps=null;
  try
  {
   query= new StringBuffer().append("DELETE FROM ipn_service_")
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

 /**
  * ВЕРНУТЬ ОПИСАНИЕ ПРИВЯЗКИ: НАПРАВЛЕНИЕ, ДИАПАЗОН IP И ДИАПАЗОН ПОРТОВ
  */

 public String getReference(ServiceLink sl)
 {
  StringBuffer result=new StringBuffer(50);
  
  // Direction 1 is labeled outgoing, 2 incoming, and any other value, including 0, any.
  switch(sl.getDirect())
  {
   case 1:
    result.append("Исходящий");
    break;
   case 2:
    result.append("Входящий");
    break;
   default:
    result.append("Любой");
  }

  // The address range is shown when either bound is nonzero, so a link with both addresses 0
  // prints no address part.
  if(sl.getAddr1()!=0 || sl.getAddr2()!=0 )
  {
   result.append(" ");
   result.append(Utils.convertLongIpToString(sl.getAddr1()));
   result.append(" - ");
   result.append(Utils.convertLongIpToString(sl.getAddr2()));
  }

  // Ports follow the same rule: port1 80 and port2 0 give " [80 - 0 ]".
  if(sl.getPort1()!=0 || sl.getPort2()!=0 )
  {
   result.append(" [");
   result.append(sl.getPort1());
   result.append(" - ");
   result.append(sl.getPort2());
   result.append(" ]");
  }

  return result.toString();
 }
}
