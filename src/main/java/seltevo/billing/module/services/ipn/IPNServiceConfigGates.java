/*
 * A tab panel that lists the ipn module's gates in a table and shows a hidden gate editor below it
 * for creating or changing one. setData sends a GateInfo request for module mid and, if the reply
 * status passes, refills the table from the reply's "table" node. newItem and editItem prepare the
 * editor with the frame, setup, module name, mid and an id, load it, and show it. Whenever the
 * editor is hidden, setData runs again, so the list reloads once editing ends. deleteItem sends
 * DeleteGate for the selected row and then reloads the list.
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

import javax.swing.JScrollPane;

import org.w3c.dom.Document;

public class IPNServiceConfigGates extends ServiceConfigTabbedPanel {
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JScrollPane jScrollPane = new JScrollPane();
    BGTable table = new BGTable();
    GateEditor gateEditor = new GateEditor();

    public IPNServiceConfigGates() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The editor starts hidden, and the listener added next reloads the table each time the
        // editor goes from shown to hidden.
        gateEditor.setVisible(false);
        gateEditor.addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
                setData();
            }
        });
        table.setHeader(rb_name, "gate");
    }

    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        // Clicks on the table are passed to the inherited table_mouseClicked handler.
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                table_mouseClicked(e);
            }
        });
        // The scroll pane in row 0 gets all extra height (weighty 1.0), while the editor in row 1
        // (weighty 0.0) keeps its preferred height.
        this.add(jScrollPane,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        this.add(gateEditor, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        jScrollPane.getViewport().add(table, null);
    }

    public void setData() {
        Request request = new Request();
        request.setModule("ipn");
        request.setAction("GateInfo");
        request.setModuleID(mid);
        setDocument(getDocument(request));
    }

    public void setDocument(Document doc) {
        // On a failed status the method returns before touching the table, so the previous rows
        // stay visible.
        if (!Utils.checkStatus(this, doc)) {
            return;
        }
        table.updateData(Utils.getNode(doc, "table"));
    }

    public void newItem() {
        gateEditor.init(parentFrame, setup, "ipn", mid);
        // newItem passes the literal "new" where editItem passes the selected row id.
        gateEditor.setID("new");
        gateEditor.setData();
        gateEditor.setVisible(true);
    }

    public void editItem() {
        // The inherited id field receives the row id; a null result means no row was picked, and
        // nothing more happens.
        id = Utils.getRowID(this, table, "Выберите строку для редактирования");
        if (id == null) {
            return;
        }

        gateEditor.init(parentFrame, setup, "ipn", mid);
        gateEditor.setID(id);
        gateEditor.setData();
        gateEditor.setVisible(true);
    }

    public void deleteItem() {
        id = Utils.getRowID(this, table, "Выберите строку для удаления");
        if (id == null) {
            return;
        }

        Request request = new Request();
        request.setModule("ipn");
        request.setModuleID(mid);
        request.setAction("DeleteGate");
        request.setAttribute("id", id);
        // The status is reported against the parent frame, and setData reloads the list whether or
        // not the delete succeeded.
        Utils.checkStatus(parentFrame, getDocument(request));
        setData();
    }
}
