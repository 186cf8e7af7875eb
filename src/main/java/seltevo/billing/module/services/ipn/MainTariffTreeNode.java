/*
 * A root node for the ipn module in the tariff tree, shown as a label with the "modem" icon and
 * the module title as its text, with an empty panel as its editor.
 */
package seltevo.billing.module.services.ipn;

import seltevo.billing.module.common.Utils;
import seltevo.billing.module.tariff.DefaultTariffTreeNode;
import seltevo.billing.module.tariff.ModuleRootTariffTreeNode;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MainTariffTreeNode extends DefaultTariffTreeNode implements ModuleRootTariffTreeNode {
    private JLabel viewLabel = new JLabel();
    private JPanel editor = new JPanel();

    public MainTariffTreeNode() {
        viewLabel.setIcon(Utils.getIcon("modem"));
    }

    protected JPanel getEditorPanel() {
        // The panel has no components, so this node has nothing to edit.
        return editor;
    }

    public Component getView() {
        return viewLabel;
    }

    public void setModuleTitle(String value) {
        // The title given here is the text the tree shows for this node.
        viewLabel.setText(value);
    }
}
