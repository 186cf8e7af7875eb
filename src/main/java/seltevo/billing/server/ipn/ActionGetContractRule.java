/*
 * Feeds the contract rule editor: the list of rule patterns, every single address of the
 * contract's ranges, the chosen rule's text split into rows, and the gates offered for it. For id
 * "new" the gate list starts with a placeholder and drops gates the contract already has a rule
 * on, so a new rule can only go to a gate without one; for an existing rule only that rule's gate
 * is offered.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.common.CommonUtils;
import seltevo.billing.server.ipn.bean.AddressRange;
import seltevo.billing.server.ipn.bean.AddressRangeManager;
import seltevo.billing.server.ipn.bean.Gate;
import seltevo.billing.server.ipn.bean.GateManager;
import seltevo.billing.server.ipn.bean.PatternRule;
import seltevo.billing.server.ipn.bean.PatternRuleManager;
import seltevo.billing.server.ipn.bean.UserGateRule;
import seltevo.billing.server.ipn.bean.UserGateRuleManager;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;

public class ActionGetContractRule extends ActionBase
{

    public ActionGetContractRule()
    {
    }

    public void doAction() throws SQLException
    {
        String id = getParameter("id");
        int cid = getIntParameter("cid", -1);
        // All three of id, cid and mid must be present; cid and mid fail only on exactly -1.
        if (id == null || cid == -1 || mid == -1) {
            setErrorStatus("Ошибка параметров: id=" + id + "; mid=" + mid + "; cid=" + cid);
            return;
        }
        Element pattern = createElement(rootNode, "pattern");
        PatternRuleManager prm = new PatternRuleManager(con, mid);
        Vector patternList = prm.patternRuleList();
        int size = patternList.size();
        for (int i = 0; i < size; i++) {
            PatternRule pr = (PatternRule)patternList.get(i);
            addListItem(pattern, "item", String.valueOf(pr.getID()), pr.getTitle());
        }

        Element net = createElement(rootNode, "net");
        AddressRangeManager arm = new AddressRangeManager(con, mid);
        Vector addressList = arm.getContractAddressRange(cid);
        size = addressList.size();
        for (int i = 0; i < size; i++) {
            AddressRange ar = (AddressRange)addressList.get(i);
            long addr1 = ar.getAddr1();
            long addr2 = ar.getAddr2();
            String comment = ar.getComment();
            // A non-empty comment is bracketed and appended to every address item of its range.
            if (comment.length() > 0)
                comment = " [ " + comment + " ]";
            // one item per address; the key is the range ID and the offset from the range end
            for (long ip = addr1; ip <= addr2; ip++)
                addListItem(net, "item", ar.getID() + "_" + (addr2 - ip), convertIpToString(ip) + comment);

        }

        Vector avaliableGates = new GateManager(con, mid).getGatesList();
        Element gates = createElement(rootNode, "gates");
        if ("new".equals(id)) {
            // Item 0 is a placeholder asking the user to pick a gate.
            addListItem(gates, "item", "0", "Выберите шлюз");
            UserGateRuleManager ugrm = new UserGateRuleManager(con, mid);
            HashSet usedGates = new HashSet();
            Vector userGateRuleList = ugrm.getUserGateRules(cid);
            size = userGateRuleList.size();
            for (int i = 0; i < size; i++) {
                UserGateRule ugr = (UserGateRule)userGateRuleList.get(i);
                usedGates.add(new Integer(ugr.getGateID()));
            }

            // Removing an element shifts the later ones left, so i-- makes the next pass read the
            // same index again.
            for (int i = 0; i < avaliableGates.size(); i++) {
                Gate gt = (Gate)avaliableGates.get(i);
                if (usedGates.contains(new Integer(gt.getID()))) {
                    avaliableGates.remove(gt);
                    i--;
                }
            }

        } else
        {
            UserGateRuleManager ugrm = new UserGateRuleManager(con, mid);
            // A non-numeric id becomes -1; if no rule comes back, no rule element is written and
            // every gate stays in the list.
            UserGateRule ugr = ugrm.getUserGateRule(CommonUtils.parseIntString(id, -1));
            if (ugr != null) {
                Element rule = createElement(rootNode, "rule");
                int fwid = ugr.getGateID();
                rule.setAttribute("fwid", String.valueOf(fwid));
                // Rule text is split on newlines into row elements; StringTokenizer skips empty
                // lines.
                for (StringTokenizer st = new StringTokenizer(ugr.getRuleText(), "\n"); st.hasMoreTokens();) {
                    Element row = createElement(rule, "row");
                    createTextNode(row, st.nextToken());
                }

                // Gates are gathered first and removed afterwards, since removing during iteration
                // would break the iterator.
                HashSet toRemove = new HashSet();
                Gate gt;
                for (Iterator it = avaliableGates.listIterator(); it.hasNext();) {
                    gt = (Gate)it.next();
                    if (gt.getID() != fwid)
                        toRemove.add(gt);
                }

                avaliableGates.removeAll(toRemove);
            }
        }
        // Whatever survives the filtering above becomes one item per gate, labelled host : port [
        // comment ].
        for (Iterator it = avaliableGates.listIterator(); it.hasNext();) {
            Gate gt = (Gate)it.next();
            String title = gt.getHost() + " : " + gt.getPort() + " [ " + gt.getComment() + " ]";
            addListItem(gates, "item", String.valueOf(gt.getID()), title);
        }

    }
}
