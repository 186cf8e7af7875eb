/*
 * Looks up one service link by the "id" request parameter and, if found, writes its fields as
 * attributes of a "service_link" element under the response root. Dates are written as dd.MM.yyyy,
 * and each newline-separated line of the comment becomes a child "row" element. A missing id
 * becomes -1 and is passed to the lookup unchanged; a null result adds nothing to the response.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.ServiceLink;
import seltevo.billing.server.ipn.bean.ServiceLinkManager;
import seltevo.billing.server.util.TimeUtils;

import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class ActionGetServiceLink extends ActionBase{
	public void doAction() {

		int id= getIntParameter("id", -1);
		ServiceLink sl = new ServiceLinkManager(con, mid).getServiceLink(id);

		if ( sl != null ) {
			Element service_link=createElement(rootNode, "service_link");

			service_link.setAttribute("id", String.valueOf(sl.getID()));
			service_link.setAttribute("pos", String.valueOf(sl.getPos()));
			service_link.setAttribute("date1", TimeUtils.format(sl.getDate1(),"dd.MM.yyyy"));
			service_link.setAttribute("date2", TimeUtils.format(sl.getDate2(),"dd.MM.yyyy"));
			service_link.setAttribute("source", String.valueOf(sl.getSourceID()));
			service_link.setAttribute("direct", String.valueOf(sl.getDirect()));
			service_link.setAttribute("addr1", String.valueOf(sl.getAddr1()));
			service_link.setAttribute("addr2", String.valueOf(sl.getAddr2()));
			service_link.setAttribute("port1", String.valueOf(sl.getPort1()));
			service_link.setAttribute("port2", String.valueOf(sl.getPort2()));
			service_link.setAttribute("sid", String.valueOf(sl.getServiceID()));

			// StringTokenizer skips empty tokens, so a comment such as "a\n\nb" yields only two
			// rows.
			StringTokenizer stComment = new StringTokenizer(sl.getComment(),"\n");
			while ( stComment.hasMoreTokens() ) {
				Element row = createElement(service_link, "row");
				row.setAttribute("value", stComment.nextToken());
			}
		}

	}
}
