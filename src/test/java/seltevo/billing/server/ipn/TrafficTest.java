/*
 * Checks one hour of traffic end to end. Before each test, TestHost.loadTraffic loads the data in
 * a temporary folder and returns two range ids. The hour's rows land in the month table DATA, one
 * row per contract, service and range. LogCalculator prices those rows from tariff_price, fills
 * contract_account and leaves a balance. GetStatData reads the same table back by hour, day or
 * month. AddressRangeFinder is tested separately, on ranges built in memory.
 */
package seltevo.billing.server.ipn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seltevo.billing.TestHost.*;

import java.nio.file.Path;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import seltevo.billing.Host;
import seltevo.billing.TestHost;
import seltevo.billing.server.contract.bean.ContractUtils;
import seltevo.billing.server.ipn.bean.AddressRange;
import seltevo.billing.server.ipn.bean.AddressRangeFinder;
import seltevo.billing.server.task.TaskBase;

/** A traffic file loaded and aggregated for its hour, priced by LogCalculator, and shown by GetStatData. */
class TrafficTest
{
	/**
	 * The table suffix is year and month, here November 2026, the month of the loaded hour.
	 */
	static final String DATA = "ipn_contract_data_" + MID + "_202611";
	int range1, range2;

	@TempDir
	Path dir;

	@BeforeEach
	void setUp() throws Exception
	{
		int[] ranges = TestHost.loadTraffic(dir);
		range1 = ranges[0];
		range2 = ranges[1];
	}

	/**
	 * Gives the 13 o'clock hour of 2026-11-10 for source 1 as a compact string sorted by contract
	 * then service. For example, 1/7=1024 means contract 1, service 7, amount 1024.
	 */
	static String amounts() throws Exception
	{
		return value("SELECT group_concat(concat(cid,'/',sid,'=',amount) ORDER BY cid, sid) FROM " + DATA
			+ " WHERE dt='2026-11-10' AND hh=13 AND source_id=1");
	}

	@Test
	void loadAggregatesTheHourPerContractRangeAndServiceAndLogsErrors() throws Exception
	{
		// The load leaves two errors with distinct titles and exactly one load_processed mark for
		// the hour and source.
		assertEquals("1/7=1024,1/8=500,2/7=300", amounts());
		assertEquals(String.valueOf(range1), value("SELECT min(aid) FROM " + DATA + " WHERE cid=1"));
		assertEquals("Не найдена услуга,Не наш пакет",
			value("SELECT group_concat(title ORDER BY title) FROM load_error WHERE dt='2026-11-10' AND hh=13 AND mid=" + MID));
		assertEquals("1", value("SELECT count(*) FROM load_processed WHERE hour='2026-11-10 13:00:00' AND source=1"));
	}

	@Test
	void reloadingTheHourReplacesItsRows() throws Exception
	{
		// Processing the same hour again leaves the same amounts and still two errors in total, so
		// the hour's rows and errors are replaced rather than added to.
		new DataProcess().proccess(MID, java.sql.Timestamp.valueOf("2026-11-10 13:00:00"), 1, Host.connection());
		assertEquals("1/7=1024,1/8=500,2/7=300", amounts());
		assertEquals("2", value("SELECT count(*) FROM load_error"));
	}

	@Test
	void logCalculatorWritesCostsAccountsAndBalance() throws Exception
	{
		// Service 7 costs 2 per 1000 and service 8 costs 1 per 100; contract 2 gets no price.
		// Worked: 1024 × 2 / 1000 = 2.048 and 500 × 1 / 100 = 5.000, matching the costs asserted
		// below.
		update("INSERT INTO tariff_price ( cid, sid, cost, divisor ) VALUES ( 1, 7, 2, 1000 ), ( 1, 8, 1, 100 )");
		update("INSERT INTO contract_payment ( cid, dt, summa ) VALUES ( 1, '2026-11-01', 10 )");
		// GregorianCalendar months count from 0, so 10 is November and the task runs on 20
		// November 2026.
		TaskBase task = Host.task("LogCalculator", new GregorianCalendar(2026, 10, 20, 10, 0), "mid=" + MID);
		assertEquals("2.048", value("SELECT round(cost,3) FROM " + DATA + " WHERE cid=1 AND sid=7"));
		assertEquals("5.000", value("SELECT round(cost,3) FROM " + DATA + " WHERE cid=1 AND sid=8"));
		assertEquals("1/7=2.048,1/8=5.000", value("SELECT group_concat(concat(cid,'/',sid,'=',round(summa,3)) ORDER BY sid)"
			+ " FROM contract_account WHERE yy=2026 AND mm=11"));
		// The end-of-month balance is the payment of 10 minus 2.048 and 5.000, which gives 2.952.
		assertEquals(2.952f, new ContractUtils(Host.connection()).getBalance(new GregorianCalendar(2026, 10, 30), 1), 0.001f);
		// contract 2 has no price for its service
		assertTrue(task.lines.stream().anyMatch(line -> line.startsWith("ERROR: Request") && line.contains("cid=2")), task.lines.toString());

		// a database error while writing the balances is reported
		update("DROP TABLE contract_balance");
		// contract_balance has been dropped, so this run must report an ERROR line that names that
		// table.
		List<String> lines = Host.task("LogCalculator", new GregorianCalendar(2026, 10, 20, 10, 0), "mid=" + MID).lines;
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("ERROR:") && line.contains("contract_balance")), lines.toString());
		// a database error in the init pass is reported, and no cost is computed on the trees it left
		update("ALTER TABLE " + DATA + " DROP COLUMN hh");
		// With hh dropped the init pass fails. The check below then requires that no Processing..
		// line appears, so costing never starts.
		lines = Host.task("LogCalculator", new GregorianCalendar(2026, 10, 20, 10, 0), "mid=" + MID).lines;
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("ERROR:") && line.contains("hh")), lines.toString());
		assertTrue(!lines.contains("INFO: Processing.."), lines.toString());
	}

	/** Ranges of ids 1, 2, ... from the values addr1, addr2, port1, port2 of each, in that order. */
	static AddressRangeFinder finder(long... values)
	{
		// Each group of four values becomes one range with id equal to the list size plus one, so
		// ids follow the order of the groups.
		Vector list = new Vector();
		// values must have a length that is a multiple of four; an incomplete last group throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < values.length; i += 4)
		{
			AddressRange range = new AddressRange();
			range.setID(list.size() + 1);
			range.setAddr1(values[i]);
			range.setAddr2(values[i + 1]);
			range.setPort1((int)values[i + 2]);
			range.setPort2((int)values[i + 3]);
			list.add(range);
		}
		return new AddressRangeFinder(list);
	}

	@Test
	void rangeFinderFindsRangesSharingAnAddressAndRangesReachingPastLaterOnes()
	{
		// sorted by addr1 and port1, as the loader's list is
		AddressRangeFinder split = finder(1, 1, 0, 65535, 3, 3, 0, 100, 3, 3, 101, 200, 3, 3, 201, 300, 9, 9, 0, 65535);
		// Address 3 has three ranges split by port. Port 250 falls in 201 to 300, which is range
		// 4, and port 50 falls in 0 to 100, which is range 2.
		assertEquals(4, split.findAddressRange(3, 250).getID());
		assertEquals(2, split.findAddressRange(3, 50).getID());
		AddressRangeFinder nested = finder(0, 255, 0, 79, 0, 255, 81, 65535, 5, 5, 80, 80, 7, 7, 80, 80, 9, 9, 80, 80, 11, 11, 80, 80);
		// Ranges 1 and 2 cover addresses 0 to 255 and reach past the single-address ranges after
		// them, so 200 or 10 with port 1000 find range 2. Address 9 with port 80 finds range 5.
		// Address 200 with port 80 finds nothing, because 80 lies in neither 0 to 79 nor 81 to
		// 65535. Address 256 lies outside every range.
		assertEquals(2, nested.findAddressRange(200, 1000).getID());
		assertEquals(2, nested.findAddressRange(10, 1000).getID());
		assertEquals(5, nested.findAddressRange(9, 80).getID());
		assertNull(nested.findAddressRange(200, 80));
		assertNull(nested.findAddressRange(256, 1000));
	}

	@Test
	void logCalculatorWithoutMonthTableFailsInit() throws Exception
	{
		// Month 7 is August, and no August table exists. The task logs the table it looked for,
		// then No data table, and nothing else.
		TaskBase task = Host.task("LogCalculator", new GregorianCalendar(2026, 7, 20), "mid=" + MID);
		assertEquals(List.of("DEBUG: Processing table: ipn_contract_data_" + MID + "_202608", "ERROR: No data table"), task.lines);
	}

	@Test
	void getStatDataGivesHoursOfADayDaysOfAMonthAndMonthsOfAYear()
	{
		// In the day view, services 7 and 8 are taken together. The hour's total is 1024 + 500 =
		// 1524, and there are 24 hour labels.
		Document hours = request("GetStatData", "cid", "1", "sid", "7,8", "year", "2026", "month", "11", "day", "10", "list", "1");
		assertEquals(List.of("Incoming", "Web"), column(hours, "item", "title").subList(0, 2));
		assertEquals("24", first(hours, "labels").getAttribute("items"));
		assertEquals(List.of("14"), column(hours, "item", "id").subList(3, 4));
		assertEquals("1524", first(hours, "stat").getAttribute("all"));
		// In the month view, limited to range1 and service 8, only day 10 has traffic (500), and
		// November gives 30 day labels.
		Document days = request("GetStatData", "cid", "1", "sid", "8", "aid", String.valueOf(range1), "year", "2026", "month", "11");
		assertEquals(List.of("10"), column(days, "item", "id"));
		assertEquals(List.of("500"), column(days, "item", "value"));
		assertEquals("30", first(days, "labels").getAttribute("items"));
		// In the year view there are 12 month labels; the last item is month 11, and its 1024 is
		// the maximum.
		Document months = request("GetStatData", "cid", "1", "sid", "7", "year", "2026");
		assertEquals("11", column(months, "item", "id").get(column(months, "item", "id").size() - 1));
		assertEquals("1024", first(months, "stat").getAttribute("max"));
		assertEquals("12", first(months, "labels").getAttribute("items"));
	}
}
