/*
 * Returns one contract address range for editing together with the module's sources, marking those
 * linked to the range as selected. An id of "new" gives an empty address element and no selected
 * source, which serves a blank form.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.common.CommonUtils;
import seltevo.billing.server.ipn.bean.AddressRange;
import seltevo.billing.server.ipn.bean.AddressRangeManager;
import seltevo.billing.server.ipn.bean.SourceManager;
import seltevo.billing.server.util.TimeUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;

import org.w3c.dom.Element;

public class ActionGetContractAddress extends ActionBase
{

    public ActionGetContractAddress()
    {
    }

    public void doAction() throws SQLException
    {
        String id = getParameter("id");
        if (id == null || mid < 0) {
            setErrorStatus("Ошибка в параметрах запроса id=" + id + "; mid=" + mid);
            return;
        }
        Element address = createElement(rootNode, "address");
        HashSet addressSources = new HashSet(4);
        if (!id.equals("new")) {
            // A non-numeric id becomes -1; whenever the manager returns no range, the address
            // element gets no attributes and no source is selected.
            int intID = CommonUtils.parseIntString(id, -1);
            AddressRangeManager arm = new AddressRangeManager(con, mid);
            AddressRange ar = arm.getAddressRange(intID);
            if (ar != null) {
                // Addresses and ports go out as raw numbers, unlike the list views, while dates
                // are formatted as day.month.year.
                address.setAttribute("addr1", String.valueOf(ar.getAddr1()));
                address.setAttribute("addr2", String.valueOf(ar.getAddr2()));
                address.setAttribute("port1", String.valueOf(ar.getPort1()));
                address.setAttribute("port2", String.valueOf(ar.getPort2()));
                address.setAttribute("comment", ar.getComment());
                address.setAttribute("date1", TimeUtils.format(ar.getDate1(), "dd.MM.yyyy"));
                address.setAttribute("date2", TimeUtils.format(ar.getDate2(), "dd.MM.yyyy"));
                SourceManager sm = new SourceManager(con, mid);
                addressSources = sm.getAdressRangeSources(intID);
            }
        }
        Element sources = createElement(rootNode, "sources");
        // All sources of the module are listed, valid now or not, ordered by title.
        query = "SELECT id, title FROM source WHERE mid=? order by title";
        ps = getPreparedStatement(query);
        ps.setInt(1, mid);
        for (ResultSet rs = ps.executeQuery(); rs.next();) {
            Element source = createElement(sources, "source");
            source.setAttribute("id", rs.getString(1));
            source.setAttribute("title", rs.getString(2));
            // Membership is tested with an Integer of the source ID, so the set must hold Integer
            // values for a source to be marked.
            if (addressSources.contains(new Integer(rs.getInt(1))))
                source.setAttribute("selected", "1");
        }

    }
}
