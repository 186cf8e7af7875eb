package seltevo.billing.server.ipn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static seltevo.billing.TestHost.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class ContractRuleActionsTest
{
	/**
	 * These are the ids of the two gates, in the order GateInfo lists them.
	 */
	String gate1, gate2;

	@BeforeEach
	void setUp() throws Exception
	{
		reset();
		request("UpdateGate", "id", "new", "host", "gw1", "port", "1", "comment", "a");
		request("UpdateGate", "id", "new", "host", "gw2", "port", "2", "comment", "b");
		List<String> gates = column(request("GateInfo"), "row", "f0");
		gate1 = gates.get(0);
		gate2 = gates.get(1);
		request("UpdatePatternRule", "pid", "new", "title", "web", "pattern", "allow {A}");
		update("INSERT INTO ipn_user_range_" + MID + " ( cid, addr1, addr2, port2, date1 ) VALUES ( 1, 167772161, 167772162, 65535, '2026-01-01' )");
	}

	String addRule(String gate, String text) throws Exception
	{
		request("UpdateContractRule", "id", "new", "cid", "1", "fwid", gate, "rule", text);
		// The highest id is taken as the rule just saved.
		return value("SELECT max(id) FROM ipn_user_gate_" + MID);
	}

	@Test
	void getContractRuleForNewOffersPatternsAddressesAndUnusedGates() throws Exception
	{
		addRule(gate1, "r1");
		Document doc = request("GetContractRule", "id", "new", "cid", "1");
		assertEquals(List.of("web"), column(doc, "item", "title").subList(0, 1));
		assertEquals(List.of("10.0.0.1", "10.0.0.2"), column(doc, "item", "title").subList(1, 3));
		// For a new rule the gate items are "0" and then gate2 alone, since gate1 already holds
		// contract 1's rule.
		assertEquals(List.of("0", gate2), column(doc, "item", "id").subList(3, 5));
		// Without cid the request is an error.
		assertEquals("error", status(request("GetContractRule", "id", "new")));
	}

	@Test
	void getContractRuleForExistingShowsItsTextAndGateOnly() throws Exception
	{
		String id = addRule(gate2, "line1\nline2");
		Document doc = request("GetContractRule", "id", id, "cid", "1");
		assertEquals(gate2, first(doc, "rule").getAttribute("fwid"));
		// The rule's text comes back one row per line, so row 1 is the second line.
		assertEquals("line2", doc.getElementsByTagName("row").item(1).getTextContent());
		assertEquals(List.of(gate2), column(doc, "item", "id").subList(3, 4));
		// There are four items: one pattern, two addresses, and only the rule's own gate.
		assertEquals(4, doc.getElementsByTagName("item").getLength());
	}

	@Test
	void updateContractRuleEditsTextAndNewReplacesTheGatesRule() throws Exception
	{
		String id = addRule(gate1, "old");
		request("UpdateContractRule", "id", id, "cid", "1", "fwid", gate1, "rule", "edited");
		assertEquals("edited", value("SELECT rule_txt FROM ipn_user_gate_" + MID + " WHERE id=" + id));
		addRule(gate1, "again");
		// A new rule on a gate that already has one for the contract replaces it, so one row is
		// left.
		assertEquals("1", value("SELECT count(*) FROM ipn_user_gate_" + MID));
		// A request without fwid is an error.
		assertEquals("error", status(request("UpdateContractRule", "id", "new", "cid", "1", "rule", "x")));
		// a rule the table can't hold is an error
		assertEquals("error", status(request("UpdateContractRule", "id", "new", "cid", "1", "fwid", gate1, "rule", "x".repeat(70000))));
	}

	@Test
	void gateContractInfoListsRulesByGateAndTheStatus() throws Exception
	{
		String id = addRule(gate2, "r");
		Document doc = request("GateContractInfo", "cid", "1");
		assertEquals(List.of(id), column(doc, "item", "id"));
		// The title joins the gate's host, port and comment.
		assertEquals(List.of("gw2 : 2 [ b ]"), column(doc, "item", "title"));
		assertEquals("0", first(doc, "gate").getAttribute("status"));
	}

	@Test
	void deleteContractRuleRemovesIt() throws Exception
	{
		String id = addRule(gate1, "r");
		request("DeleteContractRule", "id", id);
		assertEquals("0", value("SELECT count(*) FROM ipn_user_gate_" + MID));
		assertEquals("error", status(request("DeleteContractRule")));
	}
}
