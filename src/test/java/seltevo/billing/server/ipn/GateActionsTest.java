/*
 * Tests the gate administration actions on a reset database. UpdateGate with "new" creates a gate
 * and with an id edits it. GateInfo lists each gate's id, host:port and comment, GetGate reads one
 * gate back, and DeleteGate removes one. Ids are taken from GateInfo's first column after each
 * create.
 */
package seltevo.billing.server.ipn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static seltevo.billing.TestHost.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class GateActionsTest
{
	@BeforeEach
	void setUp() throws Exception
	{
		reset();
	}

	@Test
	void updateGateCreatesAndEdits()
	{
		request("UpdateGate", "id", "new", "host", "gw1", "port", "4000", "keyword", "k", "comment", "first");
		String id = column(request("GateInfo"), "row", "f0").get(0);
		request("UpdateGate", "id", id, "host", "gw2", "port", "4001", "keyword", "k2", "comment", "second");
		Document doc = request("GetGate", "id", id);
		assertEquals("gw2", first(doc, "gate").getAttribute("host"));
		assertEquals("4001", first(doc, "gate").getAttribute("port"));
		assertEquals("k2", first(doc, "gate").getAttribute("keyword"));
		assertEquals("second", first(doc, "gate").getAttribute("comment"));
	}

	@Test
	void gateInfoListsHostPortAndComment()
	{
		request("UpdateGate", "id", "new", "host", "b", "port", "2", "comment", "c2");
		request("UpdateGate", "id", "new", "host", "a", "port", "1", "comment", "c1");
		Document doc = request("GateInfo");
		// Gate b is saved first yet listed second, so the list is sorted rather than kept in
		// insert order.
		assertEquals(List.of("a:1", "b:2"), column(doc, "row", "f1"));
		assertEquals(List.of("c1", "c2"), column(doc, "row", "f2"));
	}

	@Test
	void deleteGateRemovesGateAndItsContractRules() throws Exception
	{
		request("UpdateGate", "id", "new", "host", "gw", "port", "1");
		String id = column(request("GateInfo"), "row", "f0").get(0);
		// A rule for contract 5 on this gate shows that deleting the gate also removes the rules
		// that point to it.
		update("INSERT INTO ipn_user_gate_" + MID + " ( cid, fwid, rule_txt ) VALUES ( 5, " + id + ", 'r' )");
		request("DeleteGate", "id", id);
		assertEquals(0, column(request("GateInfo"), "row", "f0").size());
		assertEquals("0", value("SELECT count(*) FROM ipn_user_gate_" + MID));
	}

	@Test
	void updateGateWithoutHostWritesNothing()
	{
		request("UpdateGate", "id", "new", "port", "1");
		// With no host nothing is saved, so first finds no row and returns null.
		assertNull(first(request("GateInfo"), "row"));
	}
}
