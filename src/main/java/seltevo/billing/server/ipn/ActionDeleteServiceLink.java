/*
 * Deletes one service link by the id parameter, reporting a request error when the id is missing
 * or not positive.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.ServiceLinkManager;

public class ActionDeleteServiceLink extends ActionBase
{

    public ActionDeleteServiceLink()
    {
    }

    public void doAction()
    {
        int id = getIntParameter("id", -1);
        if (id > 0) {
            ServiceLinkManager slm = new ServiceLinkManager(con, mid);
            slm.deleteServiceLink(id);
        } else
        {
            setErrorStatus("Ошибка в параметрах запроса");
        }
    }
}
