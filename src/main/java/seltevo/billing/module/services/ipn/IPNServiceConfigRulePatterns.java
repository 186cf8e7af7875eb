/*
 * A tab panel that lists the ipn module's rule patterns and shows a hidden RulePatternEditor below
 * the list. setData requests PatternRuleList for module mid, and setDocument refills the table
 * from the reply's "table" node only when the status passes. newItem and editItem prepare the
 * editor with the frame, setup, module name, mid and an id, which is "new" or the selected row id,
 * then load it and show it. deleteItem sends DeletePatternRule for the selected row and reloads
 * the list afterwards.
 */
package seltevo.billing.module.services.ipn;

import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;

import org.w3c.dom.Document;

public class IPNServiceConfigRulePatterns extends ServiceConfigTabbedPanel {
    RulePatternEditor rulePatternEditor = new RulePatternEditor();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JScrollPane jScrollPane2 = new JScrollPane();
    BGTable table = new BGTable();

    public IPNServiceConfigRulePatterns() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Table columns come from the resource bundle under the "rule" key.
        table.setHeader(rb_name, "rule");
        rulePatternEditor.setVisible(false);
    }

    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        // Table clicks go to the inherited table_mouseClicked handler.
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                table_mouseClicked(e);
            }
        });
        this.add(jScrollPane2, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jScrollPane2.getViewport().add(table, null);
        // Although the editor's weights are 0.0, fill BOTH stretches it across the column, which
        // the scroll pane widens (weightx 1.0), so only its height stays at the preferred size.
        this.add(rulePatternEditor, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    public void setData() {
        Request request = new Request();
        request.setModule("ipn");
        request.setModuleID(mid);
        request.setAction("PatternRuleList");
        request.setModuleID(mid);

        setDocument(getDocument(request));
    }

    public void setDocument(Document doc) {
        // A failed status leaves the current rows unchanged.
        if (!Utils.checkStatus(this, doc)) {
            return;
        }

        table.updateData(Utils.getNode(doc, "table"));

    }

    public void newItem() {
        rulePatternEditor.init(parentFrame, setup, "ipn", mid);
        // The literal "new" is sent to the editor as the pid, and the editor's ok action passes it
        // on in UpdatePatternRule.
        rulePatternEditor.setID("new");
        rulePatternEditor.setData();
        rulePatternEditor.setVisible(true);
    }

    public void editItem() {
        // Edit and delete use the same prompt; a null id means no row was chosen, and the method
        // stops.
        id = Utils.getRowID(this, table, "Выберите строку");
        if (id == null) {
            return;
        }

        rulePatternEditor.init(parentFrame, setup, "ipn", mid);
        rulePatternEditor.setID(id);
        rulePatternEditor.setData();
        rulePatternEditor.setVisible(true);
    }

    public void deleteItem() {
        id = Utils.getRowID(this, table, "Выберите строку");
        if (id == null) {
            return;
        }

        Request request = new Request();
        request.setModule("ipn");
        request.setModuleID(mid);
        request.setAction("DeletePatternRule");
        // Pattern ids travel under "pid", the same key RulePatternEditor uses, not under "id" as
        // for gates.
        request.setAttribute("pid", id);
        Document doc = getDocument(request);
        // The returned status is only reported; the list is reloaded either way.
        Utils.checkStatus(this, doc);
        setData();
    }

}
