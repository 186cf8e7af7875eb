/*
 * Exercises the server's contract address actions against a reset database seeded with two
 * contracts and two sources of the module. save builds an UpdateContractAddress request covering
 * every port. rangeId finds a contract's lowest range id, which the tests pass back to
 * GetContractAddress, MoveAddress and DeleteContractAddress. The checks cover inverted ranges,
 * date overlap between contracts, listing by date, splitting a range on a move, and search by
 * address, mask, port, date and source.
 */
package seltevo.billing.server.ipn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seltevo.billing.TestHost.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class AddressActionsTest
{
	/** 192.168.0.0 */
	static final long NET = 3232235520L;

	@BeforeEach
	void setUp() throws Exception
	{
		reset();
		update("INSERT INTO contract ( id, title, comment ) VALUES ( 1, 'C1', 'first' ), ( 2, 'C2', 'second' )");
		// Both sources carry the module's MID, so GetContractAddress lists both of them as S1 and
		// S2.
		update("INSERT INTO source ( id, mid, title ) VALUES ( 1, " + MID + ", 'S1' ), ( 2, " + MID + ", 'S2' )");
	}

	static Document save(String id, int cid, long addr1, long addr2, String date1, String date2, String sources)
	{
		// Ports are fixed to 0-65535 and the comment to "c" plus the contract id. An empty date2
		// leaves the range open-ended, and sources is a comma-separated list of source ids.
		return request("UpdateContractAddress", "id", id, "cid", String.valueOf(cid), "addr1", String.valueOf(addr1),
			"addr2", String.valueOf(addr2), "port1", "0", "port2", "65535", "date1", date1, "date2", date2,
			"comment", "c" + cid, "source_id", sources);
	}

	static String rangeId(int cid) throws Exception
	{
		// min(id) is the contract's first saved range. After a move on contract 1 this is still
		// the original range that was closed.
		return value("SELECT min(id) FROM ipn_user_range_" + MID + " WHERE cid=" + cid);
	}

	@Test
	void updateContractAddressSavesRangeAndSources() throws Exception
	{
		assertEquals("ok", status(save("new", 1, NET, NET + 255, "01.01.2026", "", "1,2,")));
		Document doc = request("GetContractAddress", "id", rangeId(1));
		Element address = first(doc, "address");
		assertEquals(String.valueOf(NET + 255), address.getAttribute("addr2"));
		assertEquals("01.01.2026", address.getAttribute("date1"));
		assertEquals("c1", address.getAttribute("comment"));
		// "1,2," selects both sources; the trailing comma adds no third one.
		assertEquals(List.of("1", "1"), column(doc, "source", "selected"));
	}

	@Test
	void getContractAddressForNewListsSourcesUnselected()
	{
		Document doc = request("GetContractAddress", "id", "new");
		assertEquals(List.of("S1", "S2"), column(doc, "source", "title"));
		assertEquals(List.of("", ""), column(doc, "source", "selected"));
		// Without an id the action answers with an error.
		assertEquals("error", status(request("GetContractAddress")));
	}

	@Test
	void updateContractAddressRefusesAWrongRangeAndAConflict() throws Exception
	{
		// An inverted range, with addr1 five above addr2, is refused.
		assertEquals("error", status(save("new", 1, NET + 5, NET, "01.01.2026", "", "1")));
		save("new", 1, NET, NET + 255, "01.01.2026", "", "1");
		// Addresses 10-20 on contract 2 lie inside contract 1's 0-255 over the same dates, and the
		// error text names C1 as the holder.
		Document doc = save("new", 2, NET + 10, NET + 20, "01.02.2026", "", "1");
		assertEquals("error", status(doc));
		assertTrue(doc.getDocumentElement().getAttribute("text").contains("C1"));
		// the range itself is no conflict when it is edited
		assertEquals("ok", status(save(rangeId(1), 1, NET, NET + 127, "01.01.2026", "", "1")));
		// a range that starts on the day another ends overlaps it
		save("new", 2, NET + 300, NET + 300, "01.01.2026", "31.01.2026", "1");
		assertEquals("error", status(save("new", 1, NET + 300, NET + 300, "31.01.2026", "28.02.2026", "1")));
	}

	@Test
	void addressContractInfoFiltersByDate()
	{
		save("new", 1, NET, NET + 15, "01.01.2026", "31.01.2026", "1");
		save("new", 1, NET + 16, NET + 31, "01.03.2026", "", "1");
		Document all = request("AddressContractInfo", "cid", "1");
		assertEquals(List.of("192.168.0.0 - 192.168.0.15", "192.168.0.16 - 192.168.0.31"), column(all, "row", "f1"));
		assertEquals(List.of("01.01.2026 - 31.01.2026", "01.03.2026 - "), column(all, "row", "f3"));
		Document dated = request("AddressContractInfo", "cid", "1", "date", "15.01.2026");
		// On 15.01.2026 only the January range is current, so one row with its port range is left.
		assertEquals(List.of("0 - 65535"), column(dated, "row", "f2"));
	}

	@Test
	void deleteContractAddressRemovesTheRange() throws Exception
	{
		save("new", 1, NET, NET, "01.01.2026", "", "1");
		request("DeleteContractAddress", "id", rangeId(1));
		assertEquals(0, column(request("AddressContractInfo", "cid", "1"), "row", "f0").size());
		// Without an id, delete is refused.
		assertEquals("error", status(request("DeleteContractAddress")));
	}

	@Test
	void moveAddressSplitsTheRangeAndClosesItTheDayBefore() throws Exception
	{
		save("new", 1, NET, NET + 255, "01.01.2026", "", "2");
		// Moves addresses 16-31 of the range 0-255 to contract 2 from 15.06.2026, with source 2.
		Document doc = request("MoveAddress", "id", rangeId(1), "cid", "1", "new_cid", "2", "addr1",
			String.valueOf(NET + 16), "addr2", String.valueOf(NET + 31), "port1", "0", "port2", "65535",
			"date", "15.06.2026", "comment", "moved", "sid", "2,");
		assertEquals("ok", status(doc));
		Document moved = request("AddressContractInfo", "cid", "2");
		assertEquals(List.of("192.168.0.16 - 192.168.0.31"), column(moved, "row", "f1"));
		assertEquals(List.of("15.06.2026 - "), column(moved, "row", "f3"));
		Document old = request("AddressContractInfo", "cid", "1");
		// The original range is kept but closed on 14.06.2026, the day before the move. The parts
		// left on either side, 0-15 and 32-255, start on the move date.
		assertEquals(List.of("192.168.0.0 - 192.168.0.255", "192.168.0.0 - 192.168.0.15", "192.168.0.32 - 192.168.0.255"),
			column(old, "row", "f1"));
		assertEquals(List.of("01.01.2026 - 14.06.2026", "15.06.2026 - ", "15.06.2026 - "), column(old, "row", "f3"));
		// Source 2 is attached to each of the three new ranges: the moved one and the two
		// remainders.
		assertEquals("3", value("SELECT count(*) FROM ipn_user_source_" + MID + " WHERE source_id=2 AND aid<>" + rangeId(1)));
		// rangeId(2) is now the moved range, which starts on 15.06.2026. Moving it back from
		// 01.01.2026, before that start, fails.
		Document late = request("MoveAddress", "id", rangeId(2), "cid", "2", "new_cid", "1", "addr1",
			String.valueOf(NET + 16), "addr2", String.valueOf(NET + 31), "port1", "0", "port2", "65535", "date", "01.01.2026");
		assertEquals("error", status(late));

		// moving one port of some addresses leaves the old contract its other ports on them, and that port on the rest
		save("new", 1, NET + 512, NET + 767, "01.01.2026", "", "2");
		String ports = value("SELECT max(id) FROM ipn_user_range_" + MID);
		assertEquals("ok", status(request("MoveAddress", "id", ports, "cid", "1", "new_cid", "2", "addr1", String.valueOf(NET + 600),
			"addr2", String.valueOf(NET + 610), "port1", "80", "port2", "80", "date", "15.06.2026", "sid", "2,")));
		// Moving port 80 of 600-610 out of 512-767 leaves four new ranges, ordered by port then
		// address: all addresses on ports 0-79 and 81-65535, and port 80 on 512-599 and 611-767.
		// NET is subtracted from each address to keep the string short.
		assertEquals("512-767:0-79,512-599:80-80,611-767:80-80,512-767:81-65535", value("SELECT group_concat(concat(addr1-" + NET
			+ ",'-',addr2-" + NET + ",':',port1,'-',port2) ORDER BY port1, addr1) FROM ipn_user_range_" + MID + " WHERE cid=1 AND id>" + ports));
	}

	@Test
	void findAddressByAddressMaskPortAndDates()
	{
		save("new", 1, NET + 10, NET + 20, "01.01.2026", "", "1");
		save("new", 2, NET + 300, NET + 300, "01.01.2026", "31.01.2026", "1");
		// Mask 32 matches only NET + 15, which lies inside contract 1's 10-20, and port 80 lies in
		// its 0-65535.
		Document doc = request("FindAddress", "addr", String.valueOf(NET + 15), "mask", "32", "port", "80");
		assertEquals(List.of("1"), column(doc, "record", "f0"));
		assertEquals(List.of("C1"), column(doc, "record", "f1"));
		assertEquals(List.of("192.168.0.10-192.168.0.20"), column(doc, "record", "f2"));
		Document net = request("FindAddress", "addr", String.valueOf(NET), "mask", "16", "port", "");
		assertEquals(List.of("1", "2"), column(net, "record", "f0"));
		// From 01.02.2026 on, contract 2's range, which ended on 31.01.2026, no longer matches.
		Document dated = request("FindAddress", "addr", String.valueOf(NET), "mask", "16", "date1", "01.02.2026");
		assertEquals(List.of("1"), column(dated, "record", "f0"));
	}

	@Test
	void findAddressBySourceAndSourceList()
	{
		save("new", 1, NET, NET, "01.01.2026", "", "2");
		save("new", 2, NET + 1, NET + 1, "01.01.2026", "", "1");
		// Only contract 1's address has source 2. f5 carries that contract's comment, and list 1
		// adds the module's sources to the reply.
		Document doc = request("FindAddress", "sid", "2", "list", "1");
		assertEquals(List.of("1"), column(doc, "record", "f0"));
		assertEquals(List.of("first"), column(doc, "record", "f5"));
		assertEquals(List.of("S1", "S2"), column(doc, "source", "title"));
	}
}
