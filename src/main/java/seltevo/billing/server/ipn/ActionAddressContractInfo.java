/*
 * Lists the address ranges bound to one contract as table rows, each with the range ID, first and
 * last IP, port span, validity period and comment. The contract comes from the cid parameter, and
 * the ranges are the ones the address manager returns for the optional date parameter.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.AddressRange;
import seltevo.billing.server.ipn.bean.AddressRangeManager;
import seltevo.billing.server.util.TimeUtils;
import seltevo.billing.server.util.Utils;

import java.util.Calendar;
import java.util.Vector;

import org.w3c.dom.Element;

public class ActionAddressContractInfo extends ActionBase
{

    public ActionAddressContractInfo()
    {
    }

    public void doAction()
    {
        int cid = getIntParameter("cid", -1);
        // A missing or negative cid returns without setting an error status and without adding the
        // table element.
        if (cid < 0) {
            return;
        }
        Element table = createElement(rootNode, "table");
        Element data = createElement(table, "data");
        Calendar date = TimeUtils.converDateToCalendar(getDateParameter("date", null));
        AddressRangeManager arm = new AddressRangeManager(con, mid);
        Vector addressList = arm.getContractAddressRange(cid, date);
        int size = addressList.size();
        for (int i = 0; i < size; i++) {
            AddressRange ar = (AddressRange)addressList.get(i);
            Element row = createElement(data, "row");
            row.setAttribute("f0", String.valueOf(ar.getID()));
            // Addresses are held as long values and shown as dotted strings joined by " - ".
            row.setAttribute("f1", Utils.convertLongIpToString(ar.getAddr1()) + " - " + Utils.convertLongIpToString(ar.getAddr2()));
            row.setAttribute("f2", ar.getPort1() + " - " + ar.getPort2());
            row.setAttribute("f3", TimeUtils.period(ar.getDate1(), ar.getDate2()));
            row.setAttribute("f4", ar.getComment());
        }

    }
}
