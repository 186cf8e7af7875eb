/*
 * A task that, for one module, locks contracts whose balance has fallen below their limit and then
 * checks every gate in parallel. initTask reads mid and an optional email from the parameters, and
 * executeTask relies on mid having been set there. executeTask takes the contracts active at the
 * operating time from the user range table, locks those over their limit, records each contract's
 * resulting status, mails the list of new locks and passes the status map to testGates. testGates
 * starts one IPNTestGate thread per gate, each with that gate's rules and the full status map, and
 * waits until every thread has ended.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.server.contract.bean.BGContract;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.contract.bean.ContractUtils;
import seltevo.billing.server.ipn.bean.ContractStatusManager;
import seltevo.billing.server.ipn.bean.Gate;
import seltevo.billing.server.ipn.bean.GateManager;
import seltevo.billing.server.ipn.bean.UserGateRule;
import seltevo.billing.server.ipn.bean.UserGateRuleManager;
import seltevo.billing.server.task.TaskBase;
import seltevo.billing.server.util.DefaultServerSetup;
import seltevo.billing.server.util.MailMsg;
import seltevo.billing.server.util.TimeUtils;
import seltevo.billing.server.util.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class IPNTestGates extends TaskBase {

  private int mid=-1;
  private String tableName;
  private String email;

  
  protected boolean initTask() {
    boolean result=true;
    // Parameters are split on CRLF. A missing or negative mid fails initialization and leaves
    // tableName unset.
    DefaultServerSetup setup=new DefaultServerSetup(params, "\r\n");
    mid=setup.getIntValue("mid", -1);
    if (mid<0) {
      result=false;
      addErrorString("Param mid not found!");
    }
    else tableName="ipn_user_range_"+mid;
    email=setup.getStringValue("email");
    return result;
  }
 
  
  protected void executeTask() {
    if (Utils.tableExists(con, tableName)) {
      ContractStatusManager csm=new ContractStatusManager(con, mid);
      ContractUtils cu=new ContractUtils(con);
      ContractManager cm=new ContractManager(con);
      try {
        // A null date1 or date2 is an open bound, so a row with both null is active at any time.
        // DISTINCT gives one check per contract even when it has several ranges.
        String query="SELECT DISTINCT cid FROM "+tableName+" WHERE "+
          "( date1 IS NULL OR date1<=? ) AND ( date2 IS NULL OR date2>=? )";         
        PreparedStatement psSelect=con.prepareStatement(query);
        psSelect.setDate(1, TimeUtils.convertCalendarToSqlDate(getOperatingTime()));
        psSelect.setDate(2, TimeUtils.convertCalendarToSqlDate(getOperatingTime()));
        StringBuffer messageLock=new StringBuffer();
        HashMap contractsStatus=new HashMap(100, 20);
        ResultSet rs=psSelect.executeQuery();
        while (rs.next()) {
          int cid=rs.getInt(1);
          // лочка по лимиту
          BGContract contract=cm.getContractByID(cid);
          // A contract id with no contract record is skipped and left out of the status map, so
          // the gates later treat it as closed.
          if (contract!=null) {
            // Open means balance minus limit is not negative. Balance 150 with limit 150 gives 0
            // and stays open; balance 100 with limit 150 gives -50 and is locked.
            boolean open=(cu.getBalance( getOperatingTime(), cid )-contract.getLimit())>=0.0f;
            int currentStatus=csm.getContractStatus(cid);
            // Only contracts not already locked are listed and changed, so each lock is reported
            // once; this method never unlocks.
            if (!open && currentStatus!=ContractStatusManager.STATUS_LOCK) {
              messageLock.append(contract.getTitle());
              messageLock.append("\n");
              csm.changeStatus(cid, ContractStatusManager.STATUS_LOCK, 0, false);
            }
            // The status is read again so the map holds the lock that was just applied.
            currentStatus=csm.getContractStatus(cid);
            contractsStatus.put(new Integer(cid), new Integer(currentStatus));
          }
        }
        psSelect.close();
        addInfoString("Заблокированы клиенты:");
        addInfoString(messageLock.toString());
        // Mail is sent only when an email parameter exists and at least one new lock was made; the
        // info lines are written either way.
        if (email!=null && messageLock.length()!=0) {
          new MailMsg(setup).sendMessage(email, "IPN Contract => LOCK", messageLock.toString());
        }
        testGates(contractsStatus);
      }
      catch (Exception ex) {
        ex.printStackTrace();
        addErrorString(ex.getMessage());
      }
    }
    else {
      addErrorString("Table "+tableName+" not exists!");
    }
  }
  

  /**
   * status maps an Integer contract id to an Integer status, and every gate thread receives all of
   * its entries.
   */
  private void testGates(HashMap status) {
    GateManager gm=new GateManager(con, mid);
    UserGateRuleManager ugrm=new UserGateRuleManager(con, mid);
    Vector testGates, gates;
    try {
      testGates=new Vector();
      gates=gm.getGatesList( getOperatingTime() );
      Iterator it=gates.iterator();
      while (it.hasNext()) {
        Gate gate=(Gate)it.next();
        int gid=gate.getID();
        IPNTestGate tg=new IPNTestGate(mid, gid, gate.getHost(),
          gate.getPort(), gate.getKeyword(), this);
        testGates.addElement(tg);
        Vector rules=ugrm.getUserGateRulesForGate(gid);
        Iterator itRules=rules.iterator();
        while (itRules.hasNext()) {
          UserGateRule ugr=(UserGateRule)itRules.next();
          tg.addContractRule(ugr.getContractID(), ugr.getRuleText());
        }
        Iterator itStatus=status.entrySet().iterator();
        while (itStatus.hasNext()) {
          Map.Entry me=(Map.Entry)itStatus.next();
          tg.addContractStatus((Integer)me.getKey(), (Integer)me.getValue());
        }
        // Each thread starts as soon as it is filled, so the gates are checked in parallel.
        tg.start();
      }

      // Polls the threads until all have ended. A finished thread is removed without advancing g,
      // because the next one shifts into that index. The pause between passes keeps the loop from
      // spinning.
      while (testGates.size()!=0) {
        int g=0;
        while (g<testGates.size()) {
          IPNTestGate gate=(IPNTestGate)testGates.elementAt(g);
          if (gate.isAlive()==false) {
            addInfoString("Шлюз: "+gate.getHostName()+" - проверка завершена..");
            testGates.removeElementAt(g);  
          }
          else
           g++;
        }
        sleep(1000);
      }
    }
    catch (Exception e) { e.printStackTrace(); addErrorString(e.getMessage()); }
  }
  
}
