package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.PatternRule;
import seltevo.billing.server.ipn.bean.PatternRuleManager;

import java.sql.SQLException;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * @docgen action
 * @docgen.importance 1
 * @docgen.title Управление правилами, список
 * @docgen.desc Позволяет получить список доступных шаблонов правил системы событий IPN
 */
public class ActionPatternRuleList extends ActionBase {

	/** 
	* Выполнение действия
	*/
	public void doAction() throws SQLException {

		// Output layout: table/data/row, where f0 is the rule id and f1 its title.
		Element table=createElement(rootNode, "table");
		Element data=createElement(table, "data");

		PatternRuleManager prm = new PatternRuleManager(con, mid);
		Vector v = prm.patternRuleList();

		PatternRule pr;
		int size = v.size();
		Element element;

		// One row per rule, in the order patternRuleList returns them. An empty list leaves an
		// empty "data" element.
		for(int i=0 ; i<size ; i++) {
			pr = (PatternRule) v.get(i);

			element = createElement(data, "row");
			element.setAttribute("f0", String.valueOf(pr.getID()));
			element.setAttribute("f1", pr.getTitle());
		}
	}
}
