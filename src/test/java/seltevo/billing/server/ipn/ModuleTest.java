/*
 * Runs TestHost.reset and checks that every prefix in TABLES, with the module id appended, names
 * an existing table. It then inserts one gate row and installs again; the count must stay 1.
 */
package seltevo.billing.server.ipn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import seltevo.billing.TestHost;
import seltevo.billing.server.util.Utils;

class ModuleTest
{
	static final String[] TABLES = {"ipn_user_range_", "ipn_user_gate_", "ipn_rule_pattern_", "ipn_gate_",
		"ipn_service_", "ipn_contract_status_", "ipn_contract_status_log_", "ipn_user_source_"};

	@Test
	void installCreatesEightTablesAndReinstallKeepsRows() throws Exception
	{
		Connection con = TestHost.reset();
		for (String table : TABLES)
			assertTrue(Utils.tableExists(con, table + TestHost.MID), table);
		TestHost.update("INSERT INTO ipn_gate_" + TestHost.MID + " ( host, port ) VALUES ( 'gw', 1 )");
		// A second install over existing tables; the count below shows that ipn_gate_ is neither
		// dropped nor emptied.
		new Module().install(con, TestHost.MID);
		assertEquals("1", TestHost.value("SELECT count(*) FROM ipn_gate_" + TestHost.MID));
	}
}
