/*
 * Turns one hour of raw traffic records from a per-day log table into per-contract,
 * per-address-range, per-service totals in a monthly contract data table. proccess stores the
 * hour, source and module in fields, clears that hour's earlier output (or creates the table),
 * reads each log row and hands it to processLine. processLine resolves both endpoints against
 * address ranges and services and feeds matches into ServiceAmountCache, which merges rows that
 * share a key; unmatched traffic is logged through insertError. The fields are shared state for
 * one run, so processLine and insertError work only after proccess has set them up.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.AddressRange;
import seltevo.billing.server.ipn.bean.AddressRangeFinder;
import seltevo.billing.server.ipn.bean.ServiceFinder;
import seltevo.billing.server.load.DefaultDataProcess;
import seltevo.billing.server.load.Loader;
import seltevo.billing.server.util.TimeUtils;
import seltevo.billing.server.util.Utils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

public class DataProcess extends DefaultDataProcess {

  /**
   * Context of the current run, set by proccess and read by deleteProcessingSessions and the
   * insert; the ints stay -1 until the first run.
   */
  private Date _date;
  private int _hh=-1;
  private int _source_id=-1;
  private int _mid=-1;
  private String _ipnContractDataTable;
  
  private PreparedStatement _psInsertError=null;
  /**
   * Number of errors seen in the run. insertError writes a row only while this is below 30 but
   * keeps counting, so 45 failures store 30 rows and the report says 45.
   */
  private int errorCnt=0;
  /**
   * Per-run helpers built again by proccess for each hour; processLine needs all three to be set.
   */
  private ServiceAmountCache amountCache;
  private AddressRangeFinder addressRangeFinder;
  private ServiceFinder serviceFinder;

  
  /**
   * Rebuilds one hour of one source. The hour's old rows are deleted, that day's log rows for the
   * hour are summed per cid/aid/sid key, and one row is inserted per key with cost 0. Nothing
   * happens unless mid and source are >= 0 and time and con are non-null.
   */
  public void proccess(int mid, Timestamp time, int source, Connection con) {
    // Stored before the argument check so helper methods that use the inherited con field see this
    // connection.
    this.con=con;
    if (mid>=0 && time!=null && source>=0 && con!=null) {
      StringBuffer report=new StringBuffer("proccess [ "+
        (TimeUtils.format(new java.util.Date(time.getTime()), "dd-MM-yyyy HH:00:00"))+
        "; mid => "+mid+"; param => "+source+" ] ");
      long startTime=System.currentTimeMillis();
      Calendar cal=new GregorianCalendar();
      cal.setTime(time);
      String query=null;
      _date=new Date(time.getTime());
      _hh=cal.get(Calendar.HOUR_OF_DAY);
      _ipnContractDataTable=Utils.getModuleMonthTableName( "ipn_contract_data", cal, mid );
      _source_id=source;
      _mid=mid;
      if (con!=null) {
        try {
          // Deleting the old rows first means a rerun of the same hour and source replaces its
          // totals rather than duplicating them.
          deleteProcessingSessions();
          clearErrorLog(con, _date, _hh, _mid);
          _psInsertError=getInsertErrorLog(con, _date, _hh, _mid);
          // A fresh cache for each run, so totals from an earlier hour are never mixed in.
          amountCache=new ServiceAmountCache();
          addressRangeFinder=new AddressRangeFinder(_source_id, con, _mid, cal);
          serviceFinder=new ServiceFinder(con, _mid, cal);

          int count=0;
          // The log table is per day and module. If it is missing, no rows are read, and the run
          // still clears the hour and marks it with zero inserts.
          String tableName="data_log_"+mid+"_"+YYYYMMDD.format(cal.getTime());
          if (Utils.tableExists( con, tableName)) {
            // Selects only this hour and source; amounts are summed later per key, not in SQL.
            query="SELECT from_ip, from_port, to_ip, to_port, amount FROM "+tableName+
              " WHERE hh=? AND source_id=? ";
            PreparedStatement psSelect=con.prepareStatement(query);
            psSelect.setInt(1, _hh);
            psSelect.setInt(2, _source_id);
            ResultSet rs=psSelect.executeQuery();
            while (rs.next()) {
              processLine(rs.getLong(1), rs.getInt(2), rs.getLong(3), rs.getInt(4), rs.getLong(5));
              count++;
            }
            psSelect.close();
          }

          int updateCount=0;
          query="INSERT INTO "+_ipnContractDataTable+
            " ( dt, hh, source_id, cid, aid, sid, amount, cost ) VALUES "+
            " ( ?, ?, ?, ?, ?, ?, ?, ? ) ";
          PreparedStatement psInsertIPNContractData=con.prepareStatement(query);
          // dt, hh and source_id are the same for every row, so they are bound once outside the
          // loop; only columns 4 to 8 change per key.
          psInsertIPNContractData.setDate(1, _date);
          psInsertIPNContractData.setInt(2, _hh);
          psInsertIPNContractData.setInt(3, _source_id);
          Iterator it=amountCache.getAmounts();
          while (it.hasNext()) {
            ServiceAmount amount=(ServiceAmount)it.next();
            psInsertIPNContractData.setInt(4, amount.cid);
            psInsertIPNContractData.setInt(5, amount.aid);
            psInsertIPNContractData.setInt(6, amount.sid);
            psInsertIPNContractData.setLong(7, amount.amount);
            psInsertIPNContractData.setFloat(8, 0.0F);
            psInsertIPNContractData.executeUpdate();
            updateCount++;
          }
          psInsertIPNContractData.close();

          long stopTime=System.currentTimeMillis();
          report.append("Processed lines => "+count+"; "+
            "inserts => "+updateCount+"; "+
            "errors => "+errorCnt+"; "+
            "time => "+(stopTime-startTime)+" ms.");
        
          // An exception anywhere above jumps to the catch, so neither markProcessed nor the
          // report runs for that hour.
          markProcessed(time, source);
          logger.info(report.toString());
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }

  }

  
  /**
   * Deletes the current dt/hh/source_id rows if the output table exists; otherwise creates it with
   * an index on (dt, hh, source_id) that matches this delete. The CREATE uses MySQL syntax
   * (AUTO_INCREMENT, KEY).
   */
  private void deleteProcessingSessions() throws Exception {
    if (Utils.tableExists(con, _ipnContractDataTable)) {
      String query="DELETE FROM "+_ipnContractDataTable+
        " WHERE dt=? AND hh=? AND source_id=?";
      PreparedStatement ps=con.prepareStatement(query);
      ps.setDate(1, _date);
      ps.setInt(2, _hh);
      ps.setInt(3, _source_id);
      ps.executeUpdate();
      ps.close();
    }
    else {
      String query="CREATE TABLE "+_ipnContractDataTable+
        "(id int PRIMARY KEY AUTO_INCREMENT NOT NULL,"+
        "dt date,"+
        "hh int NOT NULL,"+
        "source_id int NOT NULL,"+
        "cid int NOT NULL,"+
        "aid int NOT NULL,"+
        "sid int NOT NULL,"+
        "amount bigint NOT NULL,"+
        "cost float ( 10,5 ) NOT NULL,"+
        "KEY dt ( dt, hh, source_id ),"+
        "KEY cid ( cid ),"+
        "KEY aid ( aid ) )";
      Statement st=con.createStatement();
      st.executeUpdate(query);
      st.close();
    }
  }
  

  public void proccess(int mid, Loader loader, Connection con) {
  }

  
  /**
   * Binds only parameters 4 and 5; the others come from the statement prepared by
   * getInsertErrorLog. If the insert throws, the stack trace is printed and this error is not
   * counted.
   */
  private void insertError(String title, String msg) {
    try {
      if (errorCnt<30) {
        _psInsertError.setString(4, title);
        _psInsertError.setString(5, msg+"\n");
        _psInsertError.executeUpdate();
      }
      errorCnt++;
    }
    catch (SQLException ex) {
      ex.printStackTrace();
    }
  }
  

 /**
  * Checks each endpoint on its own. A source inside a known range is outgoing traffic, so the
  * service is looked up by destination with direction code 1. A destination inside a range is
  * incoming and is looked up by source with code 2. A line whose two ends both match produces two
  * amounts, each with the full amount, and a line that matches neither is logged as foreign
  * traffic.
  */
 private void processLine(long from_ip, int from_port, long to_ip, int to_port, long amount) {
    ServiceAmount am;
    boolean processed=false;
    AddressRange ar=addressRangeFinder.findAddressRange(from_ip, from_port);
    if (ar!=null) {
      processed=true;
      int sid=serviceFinder.getServiceID(_source_id, 1, to_ip, to_port);
      // A service id of 0 or less means no match; the amount is dropped and an error row is
      // recorded instead.
      if (sid<=0) {
        insertError("Не найдена услуга",
          "Исходящий пакет на IP: "+ Utils.convertLongIpToString(to_ip)+
          "; PORT: "+to_port+"; код источника "+_source_id);
      }
      else {
        am=new ServiceAmount();
        am.cid=ar.getContractID();
        am.aid=ar.getID();
        am.sid=sid;
        am.amount=amount;
        amountCache.addAmount(am);
      }
    }
    ar=addressRangeFinder.findAddressRange(to_ip, to_port);
    if (ar!=null) {
      processed=true;
      int sid=serviceFinder.getServiceID(_source_id, 2, from_ip, from_port);
      if (sid<=0) {
        insertError("Не найдена услуга",
          "Входящий пакет с IP: "+Utils.convertLongIpToString(from_ip)+
          "; PORT: "+from_port+"; код источника "+_source_id);
      }
      else {
        am=new ServiceAmount();
        am.cid=ar.getContractID();
        am.aid=ar.getID();
        am.sid=sid;
        am.amount=amount;
        amountCache.addAmount(am);
      } 
    }
    if (!processed) {
      insertError("Не наш пакет",
        "Пакет не относится к нашим клиентам: FROM_IP: "+
        Utils.convertLongIpToString(from_ip)+"; FROM_PORT: "+from_port+"; "
        +"TO_IP: "+Utils.convertLongIpToString(to_ip)+"; TO_PORT: "+to_port);
    }
 }

 
 /**
  * One aggregated total: cid, aid and sid form its identity, and amount is the running sum.
  */
 class ServiceAmount {
   public int cid, aid, sid;
   public long amount;
   
   /**
    * Joins the three ids with underscores, e.g. cid 5, aid 12, sid 3 gives 5_12_3; the separators
    * keep cid 1 with aid 23 apart from cid 12 with aid 3.
    */
   public String getKey() {
     StringBuffer key=new StringBuffer(10);
     key.append(cid);
     key.append("_");
     key.append(aid);
     key.append("_");
     key.append(sid);
     return key.toString();
   }
}


  /**
   * Merges ServiceAmount objects by key, so each cid/aid/sid combination is inserted once.
   */
  class ServiceAmountCache {
    private HashMap amounts=new HashMap(200, 100);


    public void addAmount(ServiceAmount value) {
      String key=value.getKey();
      
      logger.debug("addAmount "+key+" => "+value.amount);
      
      ServiceAmount am=(ServiceAmount)amounts.get(key);
      // The first object for a key is stored and later additions change it, so a ServiceAmount
      // must not be reused after it is added. Adding 100 and then 50 for key 5_12_3 leaves one
      // entry with 150.
      if (am==null) {
        am=value;
        amounts.put(key, am);
      }
      else {
        am.amount+=value.amount;
      }
    }


    public Iterator getAmounts() {
      // Order follows the HashMap and is unspecified, so the insert order can differ between runs.
      return amounts.values().iterator();
    }
    
  }
  
  
}
