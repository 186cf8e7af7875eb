/* Stand-in of the billing host's tariff engine: a contract's tariff trees, here one for all times. */
package seltevo.billing.server.tariff;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Vector;

public class TariffTreeSet
{
	private TariffModuleTree tree;

	public TariffTreeSet(Connection con)
	{
		tree = new TariffModuleTree(con);
	}

	public TariffModuleTree getTree(Calendar time)
	{
		return tree;
	}

	public Vector getTrees()
	{
		Vector result = new Vector();
		result.add(tree);
		return result;
	}
}
