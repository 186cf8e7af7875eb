package seltevo.billing.server.ipn;

import seltevo.billing.server.contract.bean.ContractUtils;
import seltevo.billing.server.ipn.bean.AddressRange;
import seltevo.billing.server.ipn.bean.AddressRangeManager;
import seltevo.billing.server.ipn.bean.ClientStatManager;
import seltevo.billing.server.service.bean.Service;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * @docgen action
 * @docgen.importance 1
 * @docgen.title Управление списками интрннет-соединения по договору
 * @docgen.desc Позволяет получить доступные списки для просмотра данных использования трафика по договору (услуги договора и диапазоны IP-адресов), а также данные использования IP-трафика
 */
public class ActionGetStatData extends ActionBase {

	/** 
	* Выполнение действия
	* 
	* @docgen.param list Получить доступные списки вида согласно параметра "list": 0 - ничего не получать, 1 - получить список услуг договора и список диапазонов IP-адресов договора, по умолчанию 0
	* @docgen.param sid ИД услуги, трафик которой необходимо получить
	* @docgen.param aid ИД диапазона IP-адресов, трафик которых нужно получить
	* @docgen.param year За какой год получить данные об IP-трафике, по умолчанию = 0
	* @docgen.param month За какой месяц получить данные об IP-трафике, по умолчанию = 0
	* @docgen.param day За какой день месяца получить данные об IP-трафике, по умолчанию = 0
	*/
	public void doAction() throws SQLException 
	{		

		// Only list=1 adds the service and address-range lists. Any other value, including the
		// default 0, skips them, but the statistics below are still added.
		int loadList = getIntParameter("list", 0);

		// Запрос на список услуг и диапазонов адресов договора
		if ( loadList == 1 ) {

			Element listServices = createElement(rootNode, "listServices");
			ContractUtils cu = new ContractUtils(con);
			// Services of contract cid within module mid, each written as an item with its id and
			// title.
			Vector services = cu.getContractService(cid, mid);
			Iterator it = services.iterator();

			while ( it.hasNext() ) {

				Service srv = (Service) it.next();
				// String.valueOf turns a null title into the text "null" rather than failing.
				addListItem(listServices,"item", String.valueOf(srv.getId()),
					String.valueOf(srv.getTitle()));
			}

			Element listAddr = createElement(rootNode, "listAddress");
			Vector addrList = new AddressRangeManager(con,mid).getContractAddressRange(cid);
			Iterator it1 = addrList.iterator();
			while ( it1.hasNext() ) {
				AddressRange ar = (AddressRange) it1.next();
				// The address range's toString is the label shown for each item.
				addListItem(listAddr, "item",
					String.valueOf(ar.getID()),
					ar.toString());
			}
		}

		// sid and aid stay raw strings and are null when absent. year, month and day default to 0.
		// Statistics are added whatever list is.
		String sid = getParameter("sid");
		String aid = getParameter("aid");
		int year  = getIntParameter("year", 0);
		int day   = getIntParameter("day", 0);	
		int month = getIntParameter("month", 0);

		ClientStatManager csm = new ClientStatManager(con, mid);
		csm.addStatInfo(rootNode, cid, aid, sid, year, month, day);

	}
}
