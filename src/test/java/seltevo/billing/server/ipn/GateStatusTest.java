/*
 * Runs status changes and the IPNTestGates task against a local GateServer that records which
 * contracts are open. setUp registers that server as the only gate and adds the admin user named
 * by the uid setting. It also gives contracts 1 and 2 a rule on the gate and a one-address range,
 * with C2's credit limit at -100. gateSet polls the server's open set. testGates runs the task for
 * December 2026 while System.out is captured, since the task prints its mail there.
 */
package seltevo.billing.server.ipn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seltevo.billing.TestHost.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import seltevo.billing.GateServer;
import seltevo.billing.Host;
import seltevo.billing.server.task.TaskBase;

/** Status changes reach the gate stand-in, and IPNTestGates locks and tests the gates. */
class GateStatusTest
{
	GateServer gate;
	String gid;

	@BeforeEach
	void setUp() throws Exception
	{
		reset();
		// Port 0 lets the system pick a free port, which getPort reads back for the gate's
		// settings.
		gate = new GateServer(0);
		gate.start();
		request("UpdateGate", "id", "new", "host", "127.0.0.1", "port", String.valueOf(gate.getPort()));
		gid = column(request("GateInfo"), "row", "f0").get(0);
		update("INSERT INTO user ( id, login ) VALUES ( " + Host.setting("uid") + ", 'admin' )");
		update("INSERT INTO contract ( id, title, climit ) VALUES ( 1, 'C1', 0 ), ( 2, 'C2', -100 )");
		for (int cid = 1; cid <= 2; cid++)
		{
			// Each rule has two lines, which the task sends as "allow N|log".
			request("UpdateContractRule", "id", "new", "cid", String.valueOf(cid), "fwid", gid, "rule", "allow " + cid + "\nlog");
			update("INSERT INTO ipn_user_range_" + MID + " ( cid, addr1, addr2, date1 ) VALUES ( " + cid + ", " + cid + ", " + cid + ", '2026-01-01' )");
		}
	}

	@AfterEach
	void tearDown() throws Exception
	{
		gate.close();
	}

	Set<Integer> gateSet(int size) throws InterruptedException
	{
		// Waits up to 50 × 100 ms for the open set to reach the given size, then 100 ms more so a
		// later change can still arrive before the set is returned.
		for (int i = 0; i < 50 && gate.open.size() != size; i++)
			Thread.sleep(100);
		Thread.sleep(100);
		return gate.open;
	}

	Document setStatus(int cid, int status)
	{
		return request("SetContractStatus", "cid", String.valueOf(cid), "status", String.valueOf(status));
	}

	@Test
	void openAndCloseReachTheGateAndTheLogNamesIt() throws Exception
	{
		setStatus(1, 0);
		setStatus(2, 0);
		// Status 0 opens a contract at the gate, and status 1 closes it again.
		assertEquals(Set.of(1, 2), gateSet(2));
		setStatus(2, 1);
		assertEquals(Set.of(1), gateSet(1));
		Document doc = request("GateContractInfo", "cid", "2");
		assertEquals("1", first(doc, "gate").getAttribute("status"));
		// Only the first two log rows are compared, sorted, so their order doesn't matter.
		assertEquals(List.of("закрыт", "открыт"), column(doc, "row", "f1").subList(0, 2).stream().sorted().toList());
		assertEquals(List.of("admin", "admin"), column(doc, "row", "f2"));
		assertEquals(List.of("Шлюз: 127.0.0.1", "Шлюз: 127.0.0.1"), column(doc, "row", "f3"));
		// Status 3 is refused.
		assertEquals("error", status(request("SetContractStatus", "cid", "1", "status", "3")));
		// the status is set even when its log can't be written
		update("DROP TABLE ipn_contract_status_log_" + MID);
		setStatus(2, 2);
		assertEquals("2", value("SELECT status FROM ipn_contract_status_" + MID + " WHERE cid=2"));
	}

	@Test
	void aDownGateAndMissingRulesAreLogged() throws Exception
	{
		int closedPort;
		// The socket is closed on leaving the try block, so nothing listens on that port when the
		// gate is pointed there.
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		request("UpdateGate", "id", gid, "host", "127.0.0.1", "port", String.valueOf(closedPort));
		setStatus(1, 0);
		// Contract 3 has no rule, and that is logged as an error.
		setStatus(3, 0);
		assertTrue(column(request("GateContractInfo", "cid", "1"), "row", "f3").get(0).startsWith("Ошибка! Шлюз не доступен: 127.0.0.1"));
		assertEquals(List.of("Ошибка! Нет правил для шлюзов!"), column(request("GateContractInfo", "cid", "3"), "row", "f3"));
	}

	TaskBase testGates(PrintStream out) throws Exception
	{
		PrintStream stdout = System.out;
		System.setOut(out);
		try
		{
			// GregorianCalendar months start at 0, so 11 is December 2026, the month of the
			// balance rows.
			return Host.task("IPNTestGates", new GregorianCalendar(2026, 11, 17, 12, 0), "mid=" + MID, "email=admin@localhost");
		}
		finally
		{
			// Standard output is restored even if the task throws.
			System.setOut(stdout);
		}
	}

	@Test
	void testGatesLocksOverTheLimitMailsTheNewlyLockedAndReadsTheGate() throws Exception
	{
		setStatus(1, 0);
		gateSet(1);
		update("INSERT INTO contract_balance ( cid, yy, mm, summa ) VALUES ( 1, 2026, 12, 5 ), ( 2, 2026, 12, 5 )");
		ByteArrayOutputStream mail = new ByteArrayOutputStream();
		TaskBase task = testGates(new PrintStream(mail, true, "UTF-8"));
		// With the same balance of 5, C1 with limit 0 is locked with status 2, while C2 with limit
		// -100 gets no status row.
		assertEquals("2", value("SELECT status FROM ipn_contract_status_" + MID + " WHERE cid=1"));
		assertEquals(null, value("SELECT status FROM ipn_contract_status_" + MID + " WHERE cid=2"));
		assertTrue(task.lines.contains("INFO: C1\n"), task.lines.toString());
		assertTrue(mail.toString("UTF-8").contains("MAIL to: admin@localhost\nsubject: IPN Contract => LOCK\nC1"));
		// The gate reports contract 1 as open. The task then removes contract 1 there and adds
		// contract 2 with its rule lines joined by "|".
		assertTrue(task.lines.contains("DEBUG: " + gid + " Test => 1\n"), task.lines.toString());
		assertTrue(task.lines.contains("DEBUG: " + gid + " Remove\t1"), task.lines.toString());
		assertTrue(task.lines.contains("DEBUG: " + gid + " Add\t2\tallow 2|log"), task.lines.toString());
		assertTrue(task.lines.contains("INFO: Шлюз: 127.0.0.1 - проверка завершена.."), task.lines.toString());

		mail.reset();
		// A second run mails nothing, as C1 is already locked.
		testGates(new PrintStream(mail, true, "UTF-8"));
		assertFalse(mail.toString("UTF-8").contains("MAIL"));
	}
}
