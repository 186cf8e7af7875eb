package seltevo.billing.server.ipn;

import seltevo.billing.server.WebMenuBase;

/**
 *	Основное меню веб-интерфейса.
 *
 *	Класс использует установки [web] файла конфигурации модуля.
 * параметры : menuItem
 */
public class WebMenu extends WebMenuBase
{
	protected void addItems()
	{
		// Menu titles fall back to these defaults when web.menuItem1 or web.menuItem2 is missing
		// from the module setup.
		String menuItem1 = moduleSetup.getStringValue("web.menuItem1", "IP-статистика (IPN)");
		String menuItem2 = moduleSetup.getStringValue("web.menuItem2", "Управление шлюзом (IPN)");


		addItem("ShowStat", menuItem1, "ipn");
		addItem("GateControl", menuItem2, "ipn");
	}
}
