/* Stand-in of the billing host's client: what a module reports as its version. */
package seltevo.billing.module.common;

public interface ModuleVersion
{
	String getModuleVersion();
}
