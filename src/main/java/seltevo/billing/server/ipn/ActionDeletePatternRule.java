/*
 * Deletes the pattern rule whose ID arrives in the pid parameter.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.PatternRuleManager;

import java.sql.SQLException;

public class ActionDeletePatternRule extends ActionBase
{

    public ActionDeletePatternRule()
    {
    }

    public void doAction() throws SQLException
    {
        int pid = getIntParameter("pid", -1);
        // A pid of zero or below, including a missing one, is ignored without any error status.
        if (pid > 0) {
            PatternRuleManager prm = new PatternRuleManager(con, mid);
            prm.deletePatternRule(pid);
        }
    }
}
