package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.AddressRange;
import seltevo.billing.server.ipn.bean.AddressRangeManager;
import seltevo.billing.server.ipn.bean.SourceManager;
import seltevo.billing.server.util.TimeUtils;

import java.sql.SQLException;
import java.util.Calendar;

/**
 * Финкция инструмента "перенос интервала адресов"
 *
 * @docgen action
 * @docgen.importance 1
 * @docgen.title Перенос/разделение диапазона адресов
 * @docgen.desc Позволяет перенести/разделить диапазон IP-адресов на другой договор
 */
public class ActionMoveAddress extends ActionBase{

  /** 
  *   Выполнение действия с диапазоном IP-адресов
  * 
  *   @docgen.param id id диапазона
  *   @docgen.param new_cid id договора нового диапазона адресов 
  *   @docgen.param addr1 начало переносимого диапазона IP-адресов
  *  	@docgen.param addr2 конец переносимого диапазона IP-адресов
  *  	@docgen.param port1 начало переносимого диапазона портов
  *  	@docgen.param port2 конец переносимого диапазона портов
  *  	@docgen.param date 	дата, с которой действует диапазон
  *  	@docgen.param comment комментарий
  *  	@docgen.param sid 	id источника
  */
  public void doAction() throws SQLException {

  	// Numeric parameters default to -1, so the guard below drops a request missing any of them.
  	// That return is silent, with no error status.
  	int id = getIntParameter("id", -1);
    int new_cid = getIntParameter("new_cid", -1);
    long addr1 = getLongParameter("addr1", -1);
    long addr2 = getLongParameter("addr2", -1);
    int port1  = getIntParameter("port1", -1);
    int port2  = getIntParameter("port2", -1);
    Calendar date0 = TimeUtils.converDateToCalendar(getDateParameter("date", null));
    String nComment = getParameter("comment", "");
    // sid may be null and is passed on to the source update as is.
    String sid = getParameter("sid", null);

  	if((id<= -1) || (cid <= -1) || (mid <= -1) 
	|| (new_cid <= -1) || (addr1 <  0) || (addr2 < 0) 
	|| (port1 < 0) || (port2 < 0))
        return;
    
    
        AddressRangeManager arm = new AddressRangeManager(con, mid);

        String error = null;
        //берем старый
        AddressRange ar = arm.getAddressRange(id);
	if ( ar == null )
		return;
	
	// The move date must be given and must lie within the old range's period; a null start or end
	// counts as open. A date equal to either end passes, because only strictly after the start or
	// before the end is refused.
	boolean check = (date0 != null && (ar.getDate1() == null || !ar.getDate1().after(date0))
  && (ar.getDate2() == null || !ar.getDate2().before(date0)));

	if (!check) {
	  setErrorStatus("Указанная дата неверна");
	  return;
	}
	
  // The moved addresses must lie within the old range's bounds. Each end is compared separately.
  check = (addr1 >= ar.getAddr1() && addr2 <= ar.getAddr2());
  if (!check) {
	  setErrorStatus("Неверен диапазон IP");
	  return;
	}
  
	check = (port1 >= ar.getPort1() && port2 <= ar.getPort2());
	if (!check) {
	  setErrorStatus("Неверен диапазон портов");
	  return;
	}
  
	//готовим новый
  AddressRange newAr = new AddressRange();
  // The new range belongs to the new contract. It starts on the move date and keeps the old
  // range's end date.
  newAr.setContractID(new_cid);
  newAr.setPort1(port1);
  newAr.setPort2(port2);
  newAr.setAddr1(addr1);
  newAr.setAddr2(addr2);
  newAr.setDate1(date0);
  newAr.setDate2(ar.getDate2());
  newAr.setComment(nComment);

  error = newAr.checkAddressRange();
  if (error != null) {
	  setErrorStatus(error);
	  return;
  }
  
	// The new range is stored and its sources set only when substituteRange succeeds; otherwise no
	// message is set. Sources are updated by newAr.getID(), read after the range is stored.
	if (arm.substituteRange(ar, newAr)) {
	  arm.updateAddressRangeInfo("new", newAr);

	  new SourceManager(con,mid).updateAddressRangeSources(newAr.getID(), sid);
	  setMsg("Интервал перекинут");
  }
  }    
}
