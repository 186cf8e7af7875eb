/*
 * Returns the host, port, keyword and comment of one gate chosen by the id parameter.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.Gate;
import seltevo.billing.server.ipn.bean.GateManager;

import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionGetGate extends ActionBase
{

    public ActionGetGate()
    {
    }

    public void doAction() throws SQLException
    {
        int id = getIntParameter("id", -1);
        // Zero or a missing id adds nothing; a positive id whose gate is not found still yields an
        // empty gate element.
        if (id > 0) {
            Element gateEl = createElement(rootNode, "gate");
            GateManager gm = new GateManager(con, mid);
            Gate gate = gm.getGateByID(id);
            if (gate != null) {
                gateEl.setAttribute("host", gate.getHost());
                gateEl.setAttribute("port", String.valueOf(gate.getPort()));
                gateEl.setAttribute("keyword", gate.getKeyword());
                gateEl.setAttribute("comment", gate.getComment());
            }
        }
    }
}
