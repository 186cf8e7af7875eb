/*
 * Builds the gate view of a contract: a list of its gate rules labelled by gate host, port and
 * comment, the contract's current gate status, and a table of status changes from the last two
 * months. User IDs in the log are turned into logins through a map loaded from the user table
 * first, with fixed labels for changes made by the server or the client.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.ContractStatusManager;
import seltevo.billing.server.ipn.bean.Gate;
import seltevo.billing.server.ipn.bean.GateManager;
import seltevo.billing.server.ipn.bean.UserGateRule;
import seltevo.billing.server.ipn.bean.UserGateRuleManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;

public class ActionGateContractInfo extends ActionBase
{

    public ActionGateContractInfo()
    {
    }

    public void doAction() throws SQLException
    {
        int cid = getIntParameter("cid", -1);
        // Only the exact value -1 for either mid or cid is refused here.
        if (mid == -1 || cid == -1) {
            setErrorStatus("Ошибка в параметрах запроса");
            return;
        }
        Element table = createElement(rootNode, "table");
        Element gates = createElement(rootNode, "gates");
        UserGateRuleManager ugrm = new UserGateRuleManager(con, mid);
        Vector userRules = ugrm.getUserGateRules(cid);
        GateManager gm = new GateManager(con, mid);
        int size = userRules.size();
        for (int i = 0; i < size; i++) {
            UserGateRule ugr = (UserGateRule)userRules.get(i);
            Gate gate = gm.getGateByID(ugr.getGateID());
            // Rules whose gate is not found are left out of the list.
            if (gate != null) {
                String title = gate.getHost() + " : " + gate.getPort() + " [ " + gate.getComment() + " ]";
                addListItem(gates, "item", String.valueOf(ugr.getID()), title);
            }
        }

        ContractStatusManager csm = new ContractStatusManager(con, mid);
        int status = csm.getContractStatus(cid);
        Element gate = createElement(rootNode, "gate");
        gate.setAttribute("status", "" + status);
        Element data = createElement(table, "data");
        String action[] = {
            "открыт", "закрыт", "заблокирован"
        };
        // Keys are user IDs as strings, matching how uid is read from the log below.
        Hashtable users = new Hashtable();
        query = "SELECT id, login FROM user";
        ps = con.prepareStatement(query);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            users.put(rs.getString(1), rs.getString(2));
        }
        rs.close();
        ps.close();
        // The log table name carries the module ID, one table per module, and rows come newest
        // first.
        query = "SELECT date_format( dt, '%d.%m.%Y %T' ), action, uid, comment FROM ipn_contract_status_log_" + mid + " WHERE cid=? AND dt>date_sub( now(), interval 2 month ) ORDER BY dt DESC";
        ps = getPreparedStatement(query);
        ps.setInt(1, cid);
        for (rs = ps.executeQuery(); rs.next();) {
            String uid = rs.getString(3);
            String user = null;
            // uid 0 marks a change by the server and -1 one by the client; an ID absent from the
            // user map gets an unknown-admin label.
            if ("0".equals(uid))
                user = "сервер";
            else
            if ("-1".equals(uid))
                user = "клиент";
            else
            if (users.containsKey(uid))
                user = (String)users.get(uid);
            else
                user = "не извест. админ";
            Element element = createElement(data, "row");
            element.setAttribute("f0", rs.getString(1));
            // Action codes 0, 1 and 2 index the open, closed and blocked labels; higher codes show
            // "???".
            element.setAttribute("f1", rs.getInt(2) < action.length ? action[rs.getInt(2)] : "???");
            element.setAttribute("f2", user);
            element.setAttribute("f3", rs.getString(4));
        }

    }
}
