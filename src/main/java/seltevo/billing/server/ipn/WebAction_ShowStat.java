/*
 * Builds the XML for a contract's traffic statistics page. It writes the requested day, month and
 * year with a list of recent years, then the contract's services and address ranges, each flagged
 * as selected or not. ClientStatManager then adds the statistics for that period and those ranges
 * and services. Selections arrive as comma-separated id lists.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.server.WebActionBase;
import seltevo.billing.server.contract.bean.ContractUtils;
import seltevo.billing.server.ipn.bean.AddressRange;
import seltevo.billing.server.ipn.bean.AddressRangeManager;
import seltevo.billing.server.ipn.bean.ClientStatManager;
import seltevo.billing.server.service.bean.Service;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;

public class WebAction_ShowStat extends WebActionBase
{
	public void doAction()
{
	Calendar nowDate = new GregorianCalendar();

	// Defaults are day 0, the current month (Calendar.MONTH is zero-based, hence plus one) and the
	// current year.
	int dd = getIntParameter("day",0);
	int mm = getIntParameter("month",nowDate.get(Calendar.MONTH)+1);
	int yy = getIntParameter("year",nowDate.get(Calendar.YEAR));

	String sid = getParameterValues("services");
	// With no services chosen, "0" is passed on, which marks no service unless one has id 0.
	if (sid == null) sid = "0";
	String aid = getParameterValues("addreses");

	// Month 0 clears the day, e.g. day 5 with month 0 is sent on as day 0.
	if (mm == 0) dd = 0;

	Element date = createElement(rootNode,"date");
	date.setAttribute("day",dd+"");
	date.setAttribute("month",mm+"");
	date.setAttribute("year",yy+"");

	int year = nowDate.get(Calendar.YEAR);

	// Lists the current year and the three before it, newest first.
	for (int i=year;i>year-4;i--)
	{
		Element element = createElement(rootNode,"year");
		element.setAttribute("value", i+"");
		date.appendChild(element);
	}

	 Element services = createElement(rootNode,"services");
	
	ContractUtils cu = new ContractUtils(con);
	Vector serviceList = cu.getContractService(cid, mid);
	
	Iterator it = serviceList.iterator();
	while(it.hasNext())
	{
		Service srv = (Service)it.next();
		String value = String.valueOf(srv.getId());
		String selected = "0";
		// The token list is re-read for each service, and the match is exact string equality, so a
		// token with spaces does not match.
		StringTokenizer st = new StringTokenizer(sid,",");
		while (st.hasMoreTokens())
		{
			if (value.equals(st.nextToken()))
			{
				selected = "1";
				break;
			}
		}
		Element service = createElement(rootNode,"service");
		service.setAttribute("title", srv.getTitle());
		service.setAttribute("value", value);
		service.setAttribute("selected", selected);
		services.appendChild(service);
	}

	Element addreses = createElement(rootNode,"addreses");
	AddressRangeManager am = new AddressRangeManager(con, mid);
	Vector addrList = am.getContractAddressRange(cid);
	
	it = addrList.iterator();
	while(it.hasNext())
	{
		AddressRange ar = (AddressRange)it.next();
		String value = String.valueOf(ar.getID());
		String selected = "0";
		Element address = createElement(addreses, "address");
		address.setAttribute("value",value);
		address.setAttribute("title",ar.toString());
		// With no address list given, every range stays unselected.
		if (aid != null)
		{
			StringTokenizer st = new StringTokenizer(aid,",");
			while (st.hasMoreTokens())
			{
				if ((st.nextToken()).equals(value))
					selected = "1";
			}
		}
		address.setAttribute("selected",selected);
	}
	ClientStatManager csm = new ClientStatManager(con, mid);
	csm.addStatInfo(rootNode, cid, aid, sid, yy, mm, dd);
}
}
