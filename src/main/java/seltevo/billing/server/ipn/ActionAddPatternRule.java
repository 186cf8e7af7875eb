package seltevo.billing.server.ipn;

import seltevo.billing.server.ipn.bean.PatternRule;
import seltevo.billing.server.ipn.bean.PatternRuleManager;

import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Fills a pattern rule with one address and returns the result as rows of text.
 */
public class ActionAddPatternRule extends ActionBase
{

    public ActionAddPatternRule()
    {
    }

    public void doAction() throws SQLException
    {
        int pid = getIntParameter("pid", -1);
        String addr = getParameter("addr");
        // A missing pid defaults to -1 and is rejected here along with a missing address.
        if (pid < 0 || addr == null || mid < 0) {
            setErrorStatus("Ошибка в параметрах запроса: pid=" + pid + "; addr=" + addr + "; mid=" + mid);
            return;
        }
        PatternRuleManager prm = new PatternRuleManager(con, mid);
        PatternRule pr = prm.getPatternRuleByID(pid);
        if (pr != null) {
            String rule = pr.getPattern();
            // substitute the address for every {A} placeholder in the pattern; the search goes on
            // after the address put in, so an address holding {A} is not substituted again
            for (int i = rule.indexOf("{A}"); i >= 0; i = rule.indexOf("{A}", i + addr.length())) {
                rule = rule.substring(0, i) + addr + rule.substring(i + 3);
            }
            Element element = createElement(rootNode, "rule");
            // Each line becomes one row; StringTokenizer drops empty lines.
            for (StringTokenizer st = new StringTokenizer(rule, "\n"); st.hasMoreTokens();) {
                Element row = createElement(element, "row");
                createTextNode(row, st.nextToken());
            }

        }
    }
}
