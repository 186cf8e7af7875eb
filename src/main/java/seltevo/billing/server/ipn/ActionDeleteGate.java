/*
 * Deletes the gate given by the id parameter.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.GateManager;

import java.sql.SQLException;

public class ActionDeleteGate extends ActionBase
{

    public ActionDeleteGate()
    {
    }

    public void doAction() throws SQLException
    {
        int id = getIntParameter("id", -1);
        // Zero or a missing id does nothing and sets no error status.
        if (id > 0) {
            GateManager gm = new GateManager(con, mid);
            gm.deleteGate(id);
        }
    }
}
