package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.PatternRule;
import seltevo.billing.server.ipn.bean.PatternRuleManager;

import java.sql.SQLException;

/**
 * @docgen action
 * @docgen.importance 1
 * @docgen.title Управление правилами, редактирование шаблона правила
 * @docgen.desc  Позволяет изменить  шаблон правила для системы событий IPN
 */
public class ActionUpdatePatternRule extends ActionBase {

	/** 
	* Выполнение действия
	* 
	* @docgen.param pid ИД шаблона правил
	* @docgen.param title название шаблона правил
	* @docgen.param pattern содержание шаблона
	*/
	public void doAction() throws SQLException 
	{
		String pid = getParameter("pid");
		String title = getParameter("title");
		String pattern = getParameter("pattern");

		// Any missing value, or a negative mid, ends the action without an error status. title and
		// pattern may be empty strings.
		if((mid < 0) || (pid == null) || (pattern == null) || (title == null)) return;

		// pid is not set on the bean; it is passed to updatePatternRule separately.
		PatternRule pr = new PatternRule();
		pr.setTitle(title);
		pr.setPattern(pattern);

		PatternRuleManager prm = new PatternRuleManager(con, mid);
		prm.updatePatternRule(pid, pr);
	}
}
