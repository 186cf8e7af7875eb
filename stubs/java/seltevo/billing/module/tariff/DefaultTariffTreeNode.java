/* Stand-in of the billing host's client: a node of the tariff tree, with its view and editor. */
package seltevo.billing.module.tariff;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class DefaultTariffTreeNode extends DefaultMutableTreeNode
{
	protected abstract JPanel getEditorPanel();

	public abstract Component getView();
}
