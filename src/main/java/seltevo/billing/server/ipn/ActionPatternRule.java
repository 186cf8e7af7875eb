package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.PatternRule;
import seltevo.billing.server.ipn.bean.PatternRuleManager;

import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * @docgen action
 * @docgen.importance 1
 * @docgen.title Управление правилами, редактирование текста правила
 * @docgen.desc  Позволяет получить текст конкретного шаблона правил системы событий IPN
 */
public class ActionPatternRule extends ActionBase
{

	/** 
	* Выполнение действия
	* 
	* @docgen.param pid ИД шаблона правила , по умолчанию = -1
	*/
	public void doAction() throws SQLException {

		// A missing or negative pid ends the action with no output at all.
		int pid = getIntParameter("pid",-1);

  	// в pid передается id
		if(pid<0)
			return;

		// The element is created before the lookup, so an unknown pid still yields an empty
		// "pattern" element.
		Element pattern = createElement(rootNode, "pattern");
    
		PatternRule pr = new PatternRuleManager(con, mid).getPatternRuleByID(pid);
		if(pr!=null) {
			pattern.setAttribute("title",pr.getTitle());
			// получаем шаблон
			StringTokenizer st = new StringTokenizer(pr.getPattern(),"\n");
			// Each non-empty pattern line becomes a row with the line as its text. Blank lines are
			// dropped by the tokenizer.
			while(st.hasMoreElements()) {
				String line = st.nextToken();
				Element row = createElement(pattern,"row");
				createTextNode(row,line);
			}
		}
	}
}
