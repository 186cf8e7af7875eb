/*
 * Starts WebServer on a free port over the traffic from loadTraffic, then fetches pages with an
 * HttpClient. The first request signs in with clid=1, and later ones rely on the cookie that reply
 * sets. The tests read the returned HTML as text. They check the statistics tables for a day, a
 * month and a year, and a gate control form whose submissions change the contract's stored status.
 */
package seltevo.billing.server.ipn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seltevo.billing.TestHost.*;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import seltevo.billing.WebServer;

/** The web pages through the host's web part, as a subscriber's browser opens them. */
class WebPagesTest
{
	HttpServer server;
	/**
	 * The CookieManager keeps clid between calls. Without it, WebServer would find no clid and
	 * answer with the sign-in prompt.
	 */
	HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	int range1;

	@TempDir
	Path dir;

	@BeforeEach
	void setUp() throws Exception
	{
		range1 = loadTraffic(dir)[0];
		server = WebServer.start(0);
	}

	@AfterEach
	void tearDown()
	{
		// Stops at once, with no delay, so each test gets its own server.
		server.stop(0);
	}

	String open(String query) throws Exception
	{
		// start was given port 0, so the real port is read from the server's bound address.
		URI uri = URI.create("http://localhost:" + server.getAddress().getPort() + "/?" + query);
		return browser.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	void showStatForADayAMonthAndAYearWithChosenServicesAndRanges() throws Exception
	{
		String menu = open("clid=1");
		assertTrue(menu.contains("IP-статистика (IPN)") && menu.contains("?action=GateControl&amp;module=ipn"), menu);
		// services is repeated, and WebServer joins repeated names with commas. The row for hour
		// 13 holds 1524, which is also the day's total.
		String day = open("action=ShowStat&day=10&month=11&year=2026&services=7&services=8&addreses=" + range1);
		assertTrue(day.contains("<td>13</td><td class=\"value\">1524</td>"), day);
		assertTrue(day.contains("<th class=\"all\">1524</th>"), day);
		// Both service boxes and the range box must come back checked, in that order in the page.
		assertTrue(day.matches("(?s).*value=\"8\" checked.*value=\"7\" checked.*value=\"" + range1 + "\" checked.*"), day);
		String month = open("action=ShowStat&day=0&month=11&year=2026&services=8");
		assertTrue(month.contains("<td>10</td><td class=\"value\">500</td>"), month);
		String year = open("action=ShowStat&month=0&year=2026&services=7");
		assertTrue(year.contains("<td>11</td><td class=\"value\">1024</td>"), year);
		assertTrue(year.contains("<th class=\"max\">1024</th>"), year);
	}

	@Test
	void gateControlChangesTheStatusAsTheSubscriberOnlyWhenSent() throws Exception
	{
		// status=1 sent with the sign-in turns the gate on, and the form then offers value 0 to
		// switch it off.
		assertTrue(open("clid=1&action=GateControl&status=1").contains("name=\"status\" value=\"0\""));
		assertEquals("1", value("SELECT status FROM ipn_contract_status_" + MID + " WHERE cid=1"));
		open("action=GateControl&status=0");
		assertEquals("0", value("SELECT status FROM ipn_contract_status_" + MID + " WHERE cid=1"));
		// With no status parameter, the stored status must stay 0.
		open("action=GateControl");
		assertEquals("0", value("SELECT status FROM ipn_contract_status_" + MID + " WHERE cid=1"));
		// Both changes are logged with клиент in f2, so they are recorded as made by the
		// subscriber.
		assertEquals(List.of("клиент", "клиент"), column(request("GateContractInfo", "cid", "1"), "row", "f2"));
	}
}
