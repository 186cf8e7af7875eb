/*
 * Searches address ranges and returns the matches as records with contract ID, contract title,
 * address span, port span, validity period and contract comment. A positive sid lists the current
 * ranges of that source; otherwise a non-negative addr runs a search by address, port, mask and
 * dates; with neither, the data element stays empty. With list=1 the reply also carries the
 * sources valid now, for filling a chooser.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.server.contract.bean.BGContract;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.ipn.bean.AddressRange;
import seltevo.billing.server.ipn.bean.AddressRangeManager;
import seltevo.billing.server.util.TimeUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;

public class ActionFindAddress extends ActionBase
{

    public ActionFindAddress()
    {
    }

    public void doAction() throws SQLException
    {
        // mid is read here from the request into a local variable, so the source query and both
        // managers use the requested module ID rather than the inherited field.
        int mid = getIntParameter("mid", -1);
        long addr = getLongParameter("addr", -1L);
        int sid = getIntParameter("sid", -1);
        int sourceList = getIntParameter("list", 0);
        Element table = createElement(rootNode, "table");
        Element data = createElement(table, "data");
        if (sourceList == 1) {
            Element sources = createElement(rootNode, "sources");
            // A source counts as valid now when each date bound is null or encloses the current
            // time; titles give the order.
            query = "SELECT id, title FROM source WHERE mid=? AND ( isNull(date1) OR date1<=now() ) AND ( isNull(date2) OR date2>=now() ) ORDER BY title";
            ps = getPreparedStatement(query);
            ps.setInt(1, mid);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                addListItem(sources, "source", rs.getString(1), rs.getString(2));
            }
            rs.close();
        }
        AddressRangeManager arm = new AddressRangeManager(con, mid);
        ContractManager cm = new ContractManager(con);
        // The source search wins when both sid and addr are given.
        if (sid > 0) {
            Vector addressList = arm.getAddressRangeList(new GregorianCalendar(), sid);
            Iterator it = addressList.iterator();
            while (it.hasNext()) {
                Element element = createElement(data, "record");
                AddressRange ar = (AddressRange)it.next();
                // A range whose contract is not found still gets a record, with " - " for its
                // title and comment.
                BGContract contract = cm.getContractByID(ar.getContractID());
                element.setAttribute("f0", String.valueOf(ar.getContractID()));
                element.setAttribute("f1", contract != null ? contract.getTitle() : " - ");
                element.setAttribute("f2", diapazonIP(ar.getAddr1(), ar.getAddr2()));
                element.setAttribute("f3", ar.getPort1() + " - " + ar.getPort2());
                element.setAttribute("f4", TimeUtils.period(ar.getDate1(), ar.getDate2()));
                element.setAttribute("f5", contract != null ? contract.getComment() : " - ");
            }

        } else
        if (addr > -1L) {
            // Missing mask and port arrive as -1 and missing dates as null; all are passed
            // unchanged to the manager.
            int mask = getIntParameter("mask", -1);
            int port = getIntParameter("port", -1);
            Calendar date1 = TimeUtils.converDateToCalendar(getDateParameter("date1", null));
            Calendar date2 = TimeUtils.converDateToCalendar(getDateParameter("date2", null));
            Vector addressList = arm.getAddressRangeList(addr, port, mask, date1, date2);
            Iterator it = addressList.iterator();
            while (it.hasNext()) {
                AddressRange ar = (AddressRange)it.next();
                Element element = createElement(data, "record");
                BGContract contract = cm.getContractByID(ar.getContractID());
                element.setAttribute("f0", String.valueOf(ar.getContractID()));
                element.setAttribute("f1", contract != null ? contract.getTitle() : " - ");
                element.setAttribute("f2", diapazonIP(ar.getAddr1(), ar.getAddr2()));
                element.setAttribute("f3", ar.getPort1() + " - " + ar.getPort2());
                element.setAttribute("f4", TimeUtils.period(ar.getDate1(), ar.getDate2()));
                element.setAttribute("f5", contract != null ? contract.getComment() : " - ");
            }

        }
    }
}
