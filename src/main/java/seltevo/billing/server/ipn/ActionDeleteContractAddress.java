/*
 * Deletes one contract address range, chosen by the id request parameter, through the address
 * range manager.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.AddressRangeManager;

import java.sql.SQLException;

public class ActionDeleteContractAddress extends ActionBase
{

    public ActionDeleteContractAddress()
    {
    }

    public void doAction() throws SQLException
    {
        int id = getIntParameter("id", -1);
        // Only a negative id is refused with an error; zero is passed on to the delete.
        if (id < 0) {
            setErrorStatus("Отсутствует параметр id");
            return;
        } else {
            AddressRangeManager arm = new AddressRangeManager(con, mid);
            arm.deleteContractAddressRange(id);
            return;
        }
    }
}
