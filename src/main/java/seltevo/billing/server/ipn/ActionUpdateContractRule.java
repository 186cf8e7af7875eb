package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.UserGateRule;
import seltevo.billing.server.ipn.bean.UserGateRuleManager;

import java.sql.SQLException;

/**
 * @docgen action
 * @docgen.importance 1
 * @docgen.title Управление правилом для FW
 * @docgen.desc Позволяет внести изменения в правило фильтра для фаервола.
 */
public class ActionUpdateContractRule extends ActionBase {

	/** 
	* Выполнение действия 
	* 
	* @docgen.param id id правила
	* @docgen.param cid Договор, к которому применяется правило
	* @docgen.param rule текст правила для FW
	* @docgen.param fwid id Фаервола
	*
	*/
	public void doAction() throws SQLException {

		// cid is not read here; the inherited value is used.
		String id = getParameter("id");
    	String rule = getParameter("rule");
		int fwid = getIntParameter("fwid", -1);

		// Any missing parameter, or a negative cid or fwid, stops the action with all four values
		// in the error text.
		if((id == null)||(rule == null)||(cid < 0)||(fwid < 0))
		{
			setErrorStatus("Ошибка параметров id="+id+" ;rule="+rule+" ;cid="+cid+" ;fwid="+fwid);
			return;
		}

		// The rule's own id is not set on the bean. The rule to change is named by the id string
		// passed alongside it.
		UserGateRule ugr = new UserGateRule();
		ugr.setContractID(cid);
		ugr.setRuleText(rule);
		ugr.setGateID(fwid);

		UserGateRuleManager ugrm = new UserGateRuleManager(con, mid);

		ugrm.updateUserGateRule(id, ugr);
	}
}
