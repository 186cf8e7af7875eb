/*
 * Lists every gate of the module as table rows: ID, host and port joined by a colon, and comment,
 * in the order the gate manager returns them.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.Gate;
import seltevo.billing.server.ipn.bean.GateManager;

import java.sql.SQLException;
import java.util.Vector;

import org.w3c.dom.Element;

public class ActionGateInfo extends ActionBase
{

    public ActionGateInfo()
    {
    }

    public void doAction() throws SQLException
    {
        Element table = createElement(rootNode, "table");
        Element data = createElement(table, "data");
        GateManager gm = new GateManager(con, mid);
        Vector gatesList = gm.getGatesList();
        int size = gatesList.size();
        for (int i = 0; i < size; i++) {
            Gate gate = (Gate)gatesList.get(i);
            Element gateEl = createElement(data, "row");
            gateEl.setAttribute("f0", String.valueOf(gate.getID()));
            // Unlike the rule views, which put " : " with spaces between host and port, this row
            // uses a bare colon.
            gateEl.setAttribute("f1", gate.getHost() + ":" + gate.getPort());
            gateEl.setAttribute("f2", gate.getComment());
        }

    }
}
