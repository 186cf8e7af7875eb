/*
 * Deletes one contract gate rule named by the id parameter; it extends the server-wide action base
 * directly, not the network one.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.UserGateRuleManager;

import java.sql.SQLException;

public class ActionDeleteContractRule extends seltevo.billing.server.ActionBase
{

    public ActionDeleteContractRule()
    {
    }

    public void doAction() throws SQLException
    {
        int id = getIntParameter("id", -1);
        // A negative id sets an error status and deletes nothing.
        if (id < 0) {
            setErrorStatus("Ошибка в параметрах");
        } else {
            UserGateRuleManager ugrm = new UserGateRuleManager(con, mid);
            ugrm.deleteUserGateRule(id);
        }
    }
}
