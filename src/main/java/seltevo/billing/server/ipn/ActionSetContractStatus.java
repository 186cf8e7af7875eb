package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.ContractStatusManager;

import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * @docgen action
 * @docgen.importance 1
 * @docgen.title Изменение статуса договора услуг IPN
 * @docgen.desc Позволяет изменить статус договора услуг системы событий IPN.
 */
public class ActionSetContractStatus extends ActionBase {

	/** 
	* Выполнение действия 
	* 
	* @docgen.param cid id договора, по умолчанию = -1
	* @docgen.param status новое значение, по умолчанию = -1
	*/
	public void doAction() throws SQLException {

		// This action reads cid from its own "cid" parameter.
		int cid   = getIntParameter("cid",-1);
		int status_new = getIntParameter("status",-1);

		// -1 marks an absent value. Statuses above STATUS_LOCK are refused too, and all three
		// values are echoed in the error text.
		if((cid == -1)||(mid == -1)||
			(status_new == -1)||(status_new > ContractStatusManager.STATUS_LOCK)) {
			setErrorStatus("Error: cid="+cid+"; mid="+mid+"; status="+status_new);
			return;
		}

		ContractStatusManager csm = new ContractStatusManager(con,mid);
		csm.changeStatus(cid, status_new, userID, true);

		// The response reports the status that was just requested.
		Element gate = createElement(rootNode,"gate");
		gate.setAttribute("status",""+status_new);
	}
}
