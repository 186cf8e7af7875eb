/*
 * A tab panel that lists the ipn module's service links and shows a hidden ServiceLinkEditor below
 * them. setData requests ServiceLinkInfo for module mid and fills the table only when the status
 * passes. The id of the selected row is read from column 0 by getSelectedID, so with no selection,
 * edit and delete do nothing and show no prompt. A double click opens the editor, and each time
 * the editor is hidden, setData reloads the list. deleteItem asks for confirmation and reloads
 * only when the server reports success.
 */
package seltevo.billing.module.services.ipn;

import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;

public class IPNServiceConfigServiceLink extends ServiceConfigTabbedPanel {
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    ServiceLinkEditor editor = new ServiceLinkEditor();
    BGTable table = new BGTable();

    public IPNServiceConfigServiceLink() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.setVisible(false);
        // Table columns come from the resource bundle under the "service_link" key.
        table.setHeader(rb_name, "service_link");
        editor.addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
                setData();
            }
        });
        // This handler reacts only to double clicks, which open the selected row for editing;
        // single clicks do nothing here.
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    editItem();
                }
            }
        });
    }

    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        this.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jScrollPane1.getViewport().add(table, null);
        // The editor row has weighty 0.0, so the table's scroll pane takes all extra height.
        this.add(editor, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    public void setData() {
        Request req = new Request();
        req.setModule("ipn");
        req.setModuleID(mid);
        req.setAction("ServiceLinkInfo");

        Document doc = getDocument(req);
        // A failed status keeps the rows already shown.
        if (Utils.checkStatus(this, doc)) {
            table.updateData(Utils.getNode(doc, "table"));
        }
    }

    public void deleteItem() {
        String id = getSelectedID();
        // Nothing happens without a selected row, and only a "Yes" answer deletes.
        if (id != null && JOptionPane.showConfirmDialog(this, "Удалить строку?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            Request req = new Request();
            req.setModule("ipn");
            req.setAction("DeleteServiceLink");
            req.setModuleID(mid);
            req.setAttribute("id", id);

            // Unlike the other list panels, this one reloads only after a successful delete.
            if (Utils.checkStatus(this, getDocument(req))) {
                setData();
            }
        }
    }

    public void editItem() {
        String id = getSelectedID();
        if (id != null) {
            // The editor is prepared before its data is loaded, and it is shown only after the
            // data is in place.
            editor.init(getParentFrame(), setup, "ipn", mid);
            editor.setID(id);
            editor.setData();
            editor.setVisible(true);
        }
    }

    public void newItem() {
        editor.init(getParentFrame(), setup, "ipn", mid);
        // "new" takes the place of a row id, so the editor opens for a new link.
        editor.setID("new");
        editor.setData();
        editor.setVisible(true);
    }

    /**
     * getSelectedRow returns -1 when no row is selected, which yields null; otherwise the value in
     * column 0 is cast to String, so that column must hold string ids.
     */
    private String getSelectedID() {
        String result = null;

        int pos = table.getSelectedRow();
        if (pos >= 0) {
            result = (String) table.getValueAt(pos, 0);
        }

        return result;
    }
}
