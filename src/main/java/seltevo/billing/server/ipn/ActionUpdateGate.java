package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.Gate;
import seltevo.billing.server.ipn.bean.GateManager;

import java.sql.SQLException;

/**
 * @docgen action
 * @docgen.importance 1
 * @docgen.title Управление Фаерволом
 * @docgen.desc  Позволяет изменить свойства Фаервола для подключения к нему.
 */
public class ActionUpdateGate extends ActionBase {

	/** 
	* Выполнение действия 
	* 
	* @docgen.param	id id Фаервола
	* @docgen.param mid id модуля заведения Фаервола
	* @docgen.param	host домен хоста Фаервола
	* @docgen.param	port порт хоста Фаервола
	* @docgen.param keyword пароль Фаервола
	* @docgen.param	comment комментарий
	*/
	public void doAction() throws SQLException {

		String id = getParameter("id");
		// This local mid, read from the request, hides the inherited one within this method, and
		// it selects the gate manager's module.
		int mid = getIntParameter("mid", -1);
		String host = getParameter("host");
		int port = getIntParameter("port", -1);
		String keyword = getParameter("keyword");
		String comment = getParameter("comment");

		// mid must be at least 1, while port may be 0. keyword and comment may be null. Invalid
		// requests return without an error status.
		if((id == null)||(mid < 1)||(host == null)||(port < 0)) return;

		Gate gate = new Gate();
		gate.setHost(host);
		gate.setPort(port);
		gate.setKeyword(keyword);
		gate.setComment(comment);

		GateManager gm = new GateManager(con, mid);

		gm.updateGate(id, gate);
	}
}
