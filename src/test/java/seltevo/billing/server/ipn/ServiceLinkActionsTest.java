/*
 * Tests the service link actions against a reset database that holds service 7 titled Internet.
 * The save helper sends every UpdateServiceLink field with fixed values: date1 01.01.2026, an
 * empty date2, source 3, direct 1, upper address 3232235775 and service 7. Only id, position,
 * lower address and comment vary. Results are read back through the ServiceLinkInfo rows and the
 * GetServiceLink attributes.
 */
package seltevo.billing.server.ipn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static seltevo.billing.TestHost.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ServiceLinkActionsTest
{
	@BeforeEach
	void setUp() throws Exception
	{
		reset();
		update("INSERT INTO service ( id, mid, title ) VALUES ( 7, " + MID + ", 'Internet' )");
	}

	/**
	 * Id new creates a link and an existing id edits it. Addresses are decimal numbers: 3232235520
	 * is above 2147483647, the largest signed 32-bit value.
	 */
	static Document save(String id, String pos, String addr1, String comment)
	{
		return request("UpdateServiceLink", "id", id, "pos", pos, "date1", "01.01.2026", "date2", "", "source", "3",
			"direct", "1", "addr1", addr1, "addr2", "3232235775", "port1", "0", "port2", "0", "sid", "7", "comment", comment);
	}

	@Test
	void updateServiceLinkSavesAHighAddressAndEdits()
	{
		// The comment holds a line break. After the edit, GetServiceLink returns the comment lines
		// as row elements with a value attribute.
		assertEquals("ok", status(save("new", "2", "3232235520", "line1\nline2")));
		String id = column(request("ServiceLinkInfo"), "row", "f0").get(0);
		save(id, "5", "3232235521", "edited");
		Element link = first(request("GetServiceLink", "id", id), "service_link");
		assertEquals("5", link.getAttribute("pos"));
		assertEquals("3232235521", link.getAttribute("addr1"));
		assertEquals("3232235775", link.getAttribute("addr2"));
		assertEquals("01.01.2026", link.getAttribute("date1"));
		// The empty date2 sent by save comes back empty, so an open-ended period is kept as such.
		assertEquals("", link.getAttribute("date2"));
		assertEquals("3", link.getAttribute("source"));
		assertEquals("1", link.getAttribute("direct"));
		assertEquals("7", link.getAttribute("sid"));
		assertEquals("edited", ((Element)link.getElementsByTagName("row").item(0)).getAttribute("value"));
	}

	@Test
	void serviceLinkInfoShowsPeriodAndServiceTitle() throws Exception
	{
		save("new", "1", "0", "c");
		// This row is written straight to the table with service 99, which is absent from the
		// service table, and with no dates.
		update("INSERT INTO ipn_service_" + MID + " ( pos, sid, comment ) VALUES ( 2, 99, '' )");
		Document doc = request("ServiceLinkInfo");
		// f2 joins date1 and date2 with " - ", leaving a missing side empty. f3 falls back to
		// неизвестная услуга for the unknown service 99.
		assertEquals(List.of("01.01.2026 - ", " - "), column(doc, "row", "f2"));
		assertEquals(List.of("Internet", "неизвестная услуга"), column(doc, "row", "f3"));
	}

	@Test
	void updateServiceLinkWithoutCommentIsAnError()
	{
		// Every field is present except comment, and that alone makes the reply error.
		Document doc = request("UpdateServiceLink", "id", "new", "pos", "1", "source", "0", "direct", "0", "addr1", "0",
			"addr2", "0", "port1", "0", "port2", "0", "sid", "7");
		assertEquals("error", status(doc));
	}

	@Test
	void deleteServiceLinkRemovesIt()
	{
		save("new", "1", "0", "c");
		String id = column(request("ServiceLinkInfo"), "row", "f0").get(0);
		assertEquals("ok", status(request("DeleteServiceLink", "id", id)));
		assertEquals(0, column(request("ServiceLinkInfo"), "row", "f0").size());
		// A delete without an id answers error.
		assertEquals("error", status(request("DeleteServiceLink")));
	}
}
