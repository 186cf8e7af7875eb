/* Stand-in of the billing host's client: a contract's tab, showing the module's panels for that contract. */
package seltevo.billing.module.contract;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import seltevo.billing.module.common.BGTabPanel;
import seltevo.billing.module.common.SetupData;
import seltevo.billing.module.services.ServicePanel;
import seltevo.billing.module.services.ipn.ServicePropertiesPanel;
import seltevo.billing.module.services.ipn.ServiceReportPanel;

public class ContractEditor extends BGTabPanel
{
	private JTabbedPane panels = new JTabbedPane();

	public ContractEditor(JFrame frame, SetupData setup, int cid, String title)
	{
		super("contract_" + cid, title);
		setLayout(new BorderLayout());
		JToolBar toolBar = new JToolBar();
		String[][] commands = {{"newItem", "Новый"}, {"editItem", "Изменить"}, {"deleteItem", "Удалить"}, {"refresh", "Обновить"}};
		for (String[] command : commands)
		{
			JButton button = new JButton(command[1]);
			button.addActionListener(e -> ((ServicePanel)panels.getSelectedComponent()).dialogToolBarAction(command[0]));
			toolBar.add(button);
		}
		add(toolBar, BorderLayout.NORTH);
		add(panels);
		ServicePanel[] modulePanels = {new ServicePropertiesPanel(), new ServiceReportPanel()};
		String[] titles = {"IPN", "IPN: статистика"};
		for (int i = 0; i < modulePanels.length; i++)
		{
			modulePanels[i].init(frame, setup, "ipn", (Integer)setup.get("mid"));
			modulePanels[i].cid = cid;
			panels.addTab(titles[i], modulePanels[i]);
		}
		panels.addChangeListener(e -> ((ServicePanel)panels.getSelectedComponent()).setData());
		modulePanels[0].setData();
	}

	public JTabbedPane getPanels()
	{
		return panels;
	}
}
