/* Stand-in of the billing host's client: the contract tabs of the main window. */
package seltevo.billing.module.contract;

import javax.swing.JTabbedPane;

public class ContractTabbedPane extends JTabbedPane
{
}
