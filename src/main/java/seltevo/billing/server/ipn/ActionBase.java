/*
 * Base for the network actions, adding a helper that formats an address range for display.
 */
package seltevo.billing.server.ipn;

public abstract class ActionBase extends seltevo.billing.server.ActionBase
{

    public ActionBase()
    {
    }

    protected String diapazonIP(long addr1, long addr2)
    {
        String ip1 = convertIpToString(addr1);
        String ip2 = convertIpToString(addr2);
        StringBuffer sb = new StringBuffer();
        if (ip1.equals(ip2)) {
            sb.append(ip1);
        } else {
            sb.append(ip1);
            sb.append("-");
            sb.append(ip2);
        }
        return sb.toString();
    }
}
