/*
 * Checks one gate in its own thread by comparing the contract ids the gate reports with the
 * contracts that have rules and statuses here. Before start, the owner fills contractRules and
 * contractStatus through addContractRule and addContractStatus. run then connects, reads a single
 * line of whitespace-separated ids and sorts contracts into contractOpen, contractClose and
 * contractLock. Those vectors are meant to be read after the thread has finished; findings and
 * failures go to the owning task's debug and error output.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.ContractStatusManager;
import seltevo.billing.server.task.Task;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class IPNTestGate extends Thread {

  private Task task;
  private int mid, gid, port;
  private String host, pswd;

  /**
   * Keyed by Integer contract id; a contract without a rule is never examined by run.
   */
  private Hashtable contractRules=new Hashtable();
  private Hashtable contractStatus=new Hashtable();
  /**
   * Filled by run: ids to add to the gate, then ids already on the gate to remove because they are
   * closed or locked.
   */
  private Vector contractOpen=new Vector();
  private Vector contractClose=new Vector();
  private Vector contractLock=new Vector();


  public IPNTestGate(int mid, int gid, String host, int port,
                     String pswd, Task task) {
    this.mid=mid;
    this.gid=gid;
    this.host=host;
    this.port=port;
    this.pswd=pswd;
    this.task=task;
  }


  /**
   * A null rule is ignored, so run skips that contract.
   */
  public void addContractRule(int cid, String rule) {
    if (rule!=null) contractRules.put(new Integer(cid), rule);
  }


  public void addContractStatus(Integer cid, Integer status) {
    contractStatus.put(cid, status);
    // status is used as an index into ContractStatusManager.action, so it must be a valid index
    // into that array.
    task.addDebugString((gid+" id="+cid.intValue())+" status="+ContractStatusManager.action[status.intValue()]);
  }


  public int getModuleID() {
    return mid;
  }

  
  public String getHostName() {
    return host;
  }

  
  public Vector getContractOpen() {
    return contractOpen;
  }


  public Vector getContractClose() {
    return contractClose;
  }

  public Vector getContractLock() {
    return contractLock;
  }
  
 
  public void run() {
    task.addDebugString(gid+" gate: "+host+":"+port);
    Socket socket=null;
    try {
      socket=new Socket(host, port);
      PrintWriter out=new PrintWriter(socket.getOutputStream(), true);
      InputStreamReader isr=new InputStreamReader(socket.getInputStream());
      BufferedReader in=new BufferedReader(isr);

      // The gate's first line lists the contract ids it currently serves. A token that is not an
      // integer throws and ends the check through the error branch.
      String kods=in.readLine();
      task.addDebugString(gid+" Test => "+kods+"\n");
      Vector gateContracts=new Vector(5, 5);
      StringTokenizer st=new StringTokenizer(kods);
      while (st.hasMoreTokens()) gateContracts.addElement(new Integer(st.nextToken()));
  
      for (Enumeration en=contractRules.keys(); en.hasMoreElements();) {
        Integer cid=(Integer)en.nextElement();
        String rule=(String)contractRules.get(cid);
        // A contract that has a rule but no known status is treated as closed.
        Integer status=contractStatus.containsKey(cid)?(Integer)contractStatus.get(cid):new Integer(ContractStatusManager.STATUS_CLOSED);

        int i=0;
        boolean reported=false;
        // Finding the id means the gate already has it. It stays if the contract is open,
        // otherwise it is queued for close or lock, and it is removed from gateContracts so later
        // contracts scan a shorter list.
        while (i<gateContracts.size()) {
          if (cid.equals(gateContracts.elementAt(i))) {
            // Any status numerically above STATUS_OPEN counts as not open; STATUS_CLOSED goes to
            // contractClose and every other such value to contractLock.
            if (status.intValue()>ContractStatusManager.STATUS_OPEN) {
              task.addDebugString(gid+" Remove\t"+cid.intValue());
              if (status.intValue()==ContractStatusManager.STATUS_CLOSED) contractClose.addElement(cid);
              else contractLock.addElement(cid);
            }
            gateContracts.removeElementAt(i);
            reported=true;
            break;
          }
          i++;
        }

        // Open contracts missing from the gate are queued to add. For the log, CR characters are
        // dropped and LF becomes |, so a rule "a\r\nb" prints as "a|b" on one line.
        if (!reported && status.intValue()==ContractStatusManager.STATUS_OPEN) {
          while (rule.indexOf('\r')>-1) rule=rule.substring(0, rule.indexOf('\r'))+rule.substring(rule.indexOf('\r')+1);
          while (rule.indexOf('\n')>-1) rule=rule.substring(0, rule.indexOf('\n'))+"|"+rule.substring(rule.indexOf('\n')+1);
          task.addDebugString(gid+" Add\t"+cid.intValue()+"\t"+rule);
          contractOpen.addElement(cid);
        }

      }
      in.close();
      out.close();
      socket.close();
    }
    catch (Exception e) {
      // Any failure, whether in connecting, reading or parsing, is reported as the gate being
      // unreachable; results already gathered stay in the vectors.
      task.addErrorString("Шлюз недоступен - "+host);
      task.addErrorString("-------------------------");
      task.addErrorString("error: "+e.getLocalizedMessage());
      try { if (socket!=null) socket.close(); } catch (Exception ex) {}
    }
  }
}
