/* Stand-in of the billing host's client: the root node of a module in the tariff tree. */
package seltevo.billing.module.tariff;

public interface ModuleRootTariffTreeNode
{
	void setModuleTitle(String title);
}
