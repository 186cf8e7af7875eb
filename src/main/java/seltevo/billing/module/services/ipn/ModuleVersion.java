/*
 * Reports "3.0" as the module's version through the common ModuleVersion interface.
 */
package seltevo.billing.module.services.ipn;

public class ModuleVersion implements seltevo.billing.module.common.ModuleVersion {
    public String getModuleVersion() {
        return "3.0";
    }
}
