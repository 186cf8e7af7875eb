package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.AddressRange;
import seltevo.billing.server.ipn.bean.AddressRangeManager;
import seltevo.billing.server.ipn.bean.SourceManager;
import seltevo.billing.server.util.TimeUtils;

import java.sql.SQLException;

/**
 * @docgen action
 * @docgen.importance 1
 * @docgen.title Управление диапазоном адресов
 * @docgen.desc Позволяет изменить диапазон адресов
 */

public class ActionUpdateContractAddress extends ActionBase {

	/** 
	* Выполнение действия
	* 
	* @docgen.param id id диапазона
	* @docgen.param cid id договора диапазона, по умолчанию = -1
	* @docgen.param addr1 начало диапазона
	*  	@docgen.param addr2 конец диапазона
	*  	@docgen.param port1 начало диапазона портов
	*  	@docgen.param port2 конец диапазона портов
	*  	@docgen.param date1 дата, с которой действует диапазон
	* 		@docgen.param date2 дата окончания действия диапазона
	*  	@docgen.param source_id id источника диапазона
	*  	@docgen.param comment комментарий
	*/

  public void doAction() throws SQLException {

		// id is kept as a string and passed to the manager unparsed.
		String id = getParameter("id");
		int cid = getIntParameter("cid", -1);
		String comment = getParameter("comment");
		String source_id = getParameter("source_id");

		// All four parameters are required. comment may be empty but not absent.
		if((id == null)||(cid < 0)||(comment == null)||(source_id == null))
		{
			setErrorStatus("Ошибка в параметрах запроса");
			return;
		}

		AddressRange ar = getAddressRange();
		ar.setComment(comment);
		ar.setContractID(cid);

		AddressRangeManager manager = new AddressRangeManager(con, mid);

		// The range is first checked on its own, then against other contracts' ranges. Nothing is
		// written unless both checks pass.
		String checkResult = ar.checkAddressRange();
		if (checkResult != null) {
			setErrorStatus("Неверный диапазон адресов: "+checkResult);
			return;
		}
    
		checkResult = manager.checkAddress(id,ar);

		// An empty result from checkAddress means no conflict. Otherwise it is appended to the
		// error message.
		if (checkResult.length() != 0) {
			setErrorStatus("Обнаружен конфликт адресов с договорами: "+checkResult);
			return;
		}

		manager.updateAddressRangeInfo(id,ar);

		// Sources are updated by ar.getID(), read after the range has been stored.
		new SourceManager(con,mid).updateAddressRangeSources(ar.getID(), source_id);
  }
  
  /**
   * Builds a range from the request. Missing addresses and ports become -1 and are left for
   * checkAddressRange to judge.
   */
  protected AddressRange getAddressRange()
  {
	  AddressRange address = new AddressRange();

      //Сначала идут адреса с портами!
      address.setAddr1( getLongParameter("addr1", -1) );
      address.setAddr2( getLongParameter("addr2", -1) );
      address.setPort1( getIntParameter("port1", -1) );
      address.setPort2( getIntParameter("port2", -1) );
      address.setDate1(TimeUtils.converDateToCalendar(getDateParameter("date1")));
      address.setDate2(TimeUtils.converDateToCalendar(getDateParameter("date2")));
      return address;
  }
}
