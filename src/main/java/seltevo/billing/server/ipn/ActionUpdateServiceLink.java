package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.ServiceLink;
import seltevo.billing.server.ipn.bean.ServiceLinkManager;
import seltevo.billing.server.util.TimeUtils;

import java.util.Date;

/**
 * @docgen action
 * @docgen.importance 1
 * @docgen.title Редактирование позиции услуги
 * @docgen.desc Позволяет редактировать позицию услуги системы событий IPN.
 */

public class ActionUpdateServiceLink extends ActionBase {

	/** 
	* Выполнение действия 
	* 
	* @docgen.param id id позиции услуги системы событий IPN, обязательный параметр.
	* @docgen.param pos позиция услуги, по умолчанию = \-1
	* @docgen.param date1 дата начала действия позиции услуги.
	* @docgen.param date2 дата окончания действия позиции услуги.
	* @docgen.param source источник (получатель) событий позиции услуги, по умолчанию = \-1.
	* @docgen.param direct направление события позиции услуги, 
	* по умолчанию = \-1 (не определено).
	* 
	* @docgen.param addr1 начальный диапазон IP-адресов
	* @docgen.param addr2 конечный диапазон IP-адресов
	* @docgen.param port1 начало диапазона портов
	* @docgen.param port2 конец диапазона портов
	* 
	* @docgen.param sid id услуги, которой принадлежала позиция пакета, по умолчанию = \-1.
	* @docgen.param comment комментарий к пакету услуг, по умолчанию = null.
	*  
	*/

	public void doAction() {

		// параметры услуги
		String id = getParameter("id", null);
		// Numeric parameters default to -1, so an absent one fails the check below. Zero is
		// accepted.
		int pos = getIntParameter("pos", -1);

		// Dates are not validated; absent ones are passed on to converDateToCalendar unchecked.
		Date date1 = getDateParameter("date1");
		Date date2 = getDateParameter("date2");

		int source = getIntParameter("source",-1);
		int direct = getIntParameter("direct",-1);

		long addr1 = getLongParameter("addr1",-1);
		long addr2 = getLongParameter("addr2",-1);

		int port1  = getIntParameter("port1",-1);
		int port2  = getIntParameter("port2",-1);

		int sid    = getIntParameter("sid",-1);
		String comment = getParameter("comment", null);

		//проверяем
		if((id == null)||(source < 0)||(direct < 0)||
		(addr1<0)||(addr2<0)||(port1<0)||(port2<0)||
		(sid<0)||(pos<0)||(comment==null))
		{
			// Every failed check gives this one message, so it does not say which parameter was
			// wrong.
			setErrorStatus("Ошибка параметров в запросе");
			return;
		}

		// id is not important
		ServiceLink sl = new ServiceLink();

		// все остальное подставляем нами указанное (из запроса)
		sl.setPos(pos);
		// The bean's own id stays unset. The link to change is named by the id string passed with
		// it.
		sl.setPort1(port1);
		sl.setPort2(port2);
		sl.setSourceID(source);
		sl.setDirect(direct);
		sl.setAddr1(addr1);
		sl.setAddr2(addr2);
		sl.setDate1(TimeUtils.converDateToCalendar(date1));
		sl.setDate2(TimeUtils.converDateToCalendar(date2));
		sl.setServiceID(sid);
		sl.setComment(comment);

		ServiceLinkManager slm = new ServiceLinkManager(con, mid);
		slm.updateServiceLink(id, sl);
	}
}
