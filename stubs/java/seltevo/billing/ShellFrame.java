/* Stand-in of the billing host's client: the main window with the module's configuration, contracts and tariff tree. */
package seltevo.billing;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import seltevo.billing.module.common.BGTabPanel;
import seltevo.billing.module.common.SetupData;
import seltevo.billing.module.contract.ContractEditor;
import seltevo.billing.module.contract.ContractTabbedPane;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;
import seltevo.billing.module.services.ipn.IPNServiceConfigAddress;
import seltevo.billing.module.services.ipn.IPNServiceConfigGates;
import seltevo.billing.module.services.ipn.IPNServiceConfigRulePatterns;
import seltevo.billing.module.services.ipn.IPNServiceConfigServiceLink;
import seltevo.billing.module.services.ipn.MainTariffTreeNode;
import seltevo.billing.module.services.ipn.ModuleVersion;
import seltevo.billing.server.contract.bean.BGContract;
import seltevo.billing.server.contract.bean.ContractManager;

public class ShellFrame extends JFrame
{
	private JTabbedPane main = new JTabbedPane();
	private JTabbedPane config = new JTabbedPane();
	private ContractTabbedPane contracts = new ContractTabbedPane();
	private SetupData setup;
	private MainTariffTreeNode tariffRoot = new MainTariffTreeNode();

	public ShellFrame(SetupData setup)
	{
		super("Биллинг (стенд) - модуль IPN " + new ModuleVersion().getModuleVersion());
		this.setup = setup;
		setup.put("frame", this);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		ServiceConfigTabbedPanel[] panels = {new IPNServiceConfigGates(), new IPNServiceConfigRulePatterns(),
			new IPNServiceConfigServiceLink(), new IPNServiceConfigAddress()};
		String[] titles = {"Шлюзы", "Шаблоны правил", "Услуги", "Поиск адресов"};
		for (int i = 0; i < panels.length; i++)
		{
			panels[i].init(this, setup, "ipn", (Integer)setup.get("mid"));
			config.addTab(titles[i], panels[i]);
		}
		config.addChangeListener(e -> configPanel().setData());
		JToolBar configBar = new JToolBar();
		configBar.add(button("Новый", e -> configPanel().newItem()));
		configBar.add(button("Изменить", e -> configPanel().editItem()));
		configBar.add(button("Удалить", e -> configPanel().deleteItem()));
		configBar.add(button("Обновить", e -> configPanel().setData()));
		main.addTab("Модуль IPN", panel(configBar, config));

		JTextField cid = new JTextField(6);
		JToolBar contractBar = new JToolBar();
		contractBar.add(new JLabel(" Договор (id): "));
		contractBar.add(cid);
		contractBar.add(button("Открыть", e -> openContract(Integer.parseInt(cid.getText().trim()))));
		main.addTab("Договоры", panel(contractBar, contracts));

		tariffRoot.setModuleTitle("IPN");
		JTree tree = new JTree(tariffRoot);
		tree.setCellRenderer(new DefaultTreeCellRenderer()
		{
			public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus)
			{
				return value instanceof MainTariffTreeNode ? ((MainTariffTreeNode)value).getView()
					: super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, hasFocus);
			}
		});
		main.addTab("Тарифы", new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tree, new JPanel()));

		getContentPane().add(main);
		setSize(1000, 700);
		configPanel().setData();
	}

	private static JButton button(String title, java.awt.event.ActionListener listener)
	{
		JButton button = new JButton(title);
		button.addActionListener(listener);
		return button;
	}

	private static JPanel panel(JToolBar bar, Component body)
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(bar, BorderLayout.NORTH);
		panel.add(body);
		return panel;
	}

	public ServiceConfigTabbedPanel configPanel()
	{
		return (ServiceConfigTabbedPanel)config.getSelectedComponent();
	}

	public JTabbedPane getConfigTabbedPane()
	{
		return config;
	}

	public MainTariffTreeNode getTariffRoot()
	{
		return tariffRoot;
	}

	/** Opens the contract's tab, as the host's contract search does. */
	public void openContract(int cid)
	{
		BGContract contract = new ContractManager(Host.connection()).getContractByID(cid);
		if (contract != null)
			addTab(new ContractEditor(this, setup, cid, contract.getTitle()));
	}

	public ContractTabbedPane getContractTabbedPane()
	{
		return contracts;
	}

	public void addTab(BGTabPanel tab)
	{
		for (int i = 0; i < contracts.getTabCount(); i++)
			if (((BGTabPanel)contracts.getComponentAt(i)).getTabId().equals(tab.getTabId()))
				contracts.remove(i);
		contracts.addTab(tab.getTabTitle(), tab);
		contracts.setSelectedComponent(tab);
		main.setSelectedIndex(1);
	}
}
