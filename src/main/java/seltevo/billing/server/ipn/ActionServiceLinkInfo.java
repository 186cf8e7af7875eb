/*
 * Builds a table of all service links for the module. Service titles are loaded first into a map
 * keyed by service ID. Each link from the manager then becomes a "row" under table/data, with ID,
 * position, date period, service title and comment in f0 to f4. A link whose service ID has no
 * entry in the map gets a fixed placeholder title instead.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.ServiceLink;
import seltevo.billing.server.ipn.bean.ServiceLinkManager;
import seltevo.billing.server.service.bean.ModuleAndServiceUtils;
import seltevo.billing.server.service.bean.Service;
import seltevo.billing.server.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * @docgen action
 * @docgen.importance 1
 * @docgen.title Список позиций услуг IPN
 * @docgen.desc Позволяет получить полный список всех позиции доступных услуг системы событий IPN
 */
public class ActionServiceLinkInfo extends seltevo.billing.server.ActionBase {

	/** 
     * Выполнение действия
     */
	public void doAction() {

		// получаем список услуг

		HashMap serviceByID = new HashMap();
		ModuleAndServiceUtils msu = new ModuleAndServiceUtils(con);

		ArrayList serviceList = msu.getServices(mid);
		for ( int i = 0; i < serviceList.size(); i++ ) {
			Service service = (Service)serviceList.get(i);
			// Keys are boxed as Integer so the later lookup by a link's service ID matches by
			// value; a repeated service ID keeps the last title put.
			serviceByID.put(new Integer(service.getId()), service.getTitle());
		}

		Element table=createElement(rootNode, "table");
		Element data=createElement(table, "data");

		ServiceLinkManager slm = new ServiceLinkManager(con, mid);
		Vector serviceLinks = slm.getServiceLinkList();

		int size = serviceLinks.size();
		ServiceLink sl;

		for(int i=0; i<size; i++) {
			sl = (ServiceLink)serviceLinks.get(i);

			Element row = createElement(data, "row");
			row.setAttribute("f0", String.valueOf(sl.getID()));
			row.setAttribute("f1", String.valueOf(sl.getPos()));
			row.setAttribute("f2", TimeUtils.period(sl.getDate1(), sl.getDate2()));
			String serviceTitle = (String)serviceByID.get(new Integer(sl.getServiceID()));

			row.setAttribute("f3", serviceTitle==null ?
				"неизвестная услуга" : serviceTitle);
			// The whole comment goes into one attribute, newlines included, rather than being
			// split into rows.
			row.setAttribute("f4",sl.getComment());
		}
	}
}
