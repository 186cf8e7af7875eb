/*
 * Calls Host.main with the close, delete, serialize and uninstall commands and checks the module's
 * tables afterwards. setUp gives contracts 1 and 2 each a range, a source row linked to that
 * range, a gate rule and a status row. count counts the rows of a module table that meet a
 * condition.
 */
package seltevo.billing.server.ipn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seltevo.billing.TestHost.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import seltevo.billing.Host;
import seltevo.billing.server.util.Utils;

/** The module's hooks as the host's commands run them. */
class ModuleHooksTest
{
	@BeforeEach
	void setUp() throws Exception
	{
		reset();
		for (int cid = 1; cid <= 2; cid++)
		{
			// The value update returns is used as the range's id in the source row.
			int aid = update("INSERT INTO ipn_user_range_" + MID + " ( cid, addr1, addr2, date1 ) VALUES ( " + cid + ", 1, 2, '2026-01-01' )");
			update("INSERT INTO ipn_user_source_" + MID + " ( aid, source_id ) VALUES ( " + aid + ", 1 )");
			update("INSERT INTO ipn_user_gate_" + MID + " ( cid, fwid, rule_txt ) VALUES ( " + cid + ", 1, 'r' )");
			update("INSERT INTO ipn_contract_status_" + MID + " ( cid, status ) VALUES ( " + cid + ", 1 )");
		}
	}

	static String count(String table, String where) throws Exception
	{
		return value("SELECT count(*) FROM " + table + "_" + MID + " WHERE " + where);
	}

	@Test
	void closeSetsTheEndDateOfTheContractsRanges() throws Exception
	{
		update("INSERT INTO ipn_user_range_" + MID + " ( cid, addr1, addr2, date1, date2 ) VALUES ( 1, 3, 4, '2025-01-01', '2025-12-31' )");
		Host.main(new String[] {"close", "1", "31.03.2026"});
		// Only one row in the table ends on 31.03.2026, so contract 2's open range is untouched.
		assertEquals("1", count("ipn_user_range", "date2='2026-03-31'"));
		// a range that ended before keeps its end
		assertEquals("1", count("ipn_user_range", "cid=1 AND date2='2025-12-31'"));
		assertEquals("1", count("ipn_user_range", "cid=2 AND date2 IS NULL"));
	}

	@Test
	void deleteRemovesTheContractsRowsOnly() throws Exception
	{
		Host.main(new String[] {"delete", "1"});
		assertEquals("0", count("ipn_user_range", "cid=1"));
		// The condition "1" counts every row. Of the two source rows only contract 2's is left, so
		// contract 1's went with its range.
		assertEquals("1", count("ipn_user_source", "1"));
		assertEquals("0", count("ipn_user_gate", "cid=1"));
		assertEquals("0", count("ipn_contract_status", "cid=1"));
		assertEquals("1", count("ipn_user_range", "cid=2"));
	}

	@Test
	void serializePrintsTheContractsRows() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The XML goes to standard output, so it is captured in a UTF-8 buffer and the old stream
		// is restored in finally.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try
		{
			Host.main(new String[] {"serialize", "2"});
		}
		finally
		{
			System.setOut(out);
		}
		String xml = buffer.toString("UTF-8");
		assertTrue(xml.contains("name=\"ipn_user_source_" + MID + "\""), xml);
		assertTrue(xml.contains("rule_txt=\"r\""), xml);
		assertTrue(xml.contains("cid=\"2\""), xml);
		// Only contract 2's rows appear.
		assertFalse(xml.contains("cid=\"1\""), xml);
	}

	@Test
	void uninstallDropsTheTables() throws Exception
	{
		Host.main(new String[] {"uninstall"});
		// Each name in ModuleTest.TABLES, with MID appended, must no longer exist.
		for (String table : ModuleTest.TABLES)
			assertFalse(Utils.tableExists(Host.connection(), table + MID), table);
	}
}
