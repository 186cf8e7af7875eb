/*
 * Drives the configuration's address search tab through its real Swing components, with each step
 * run on the event thread through edt. setUp seeds two contracts whose ranges differ in size,
 * ports, end date and source, so each search in the first test matches a different subset. The
 * other tests cover the double-click jump to a contract, the clipboard buttons and printing. For
 * printing, print is called directly into an image clipped the way a printer page would be.
 */
package seltevo.billing.module.services.ipn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seltevo.billing.TestHost.*;
import static seltevo.billing.module.services.ipn.Gui.*;

import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import seltevo.billing.ShellFrame;
import seltevo.billing.module.common.BGTabPanel;

/** The address search tab: by address, port, mask and dates, by source, and what its buttons do. */
class AddressSearchScreenTest
{
	ShellFrame frame;
	IPNServiceConfigAddress search;

	@BeforeEach
	void setUp() throws Exception
	{
		reset();
		update("INSERT INTO contract ( id, title, comment ) VALUES ( 1, 'C1', 'first' ), ( 2, 'C2', 'second' )");
		update("INSERT INTO source ( id, mid, title ) VALUES ( 1, " + MID + ", 'S1' ), ( 2, " + MID + ", 'S2' )");
		// The first range is 256 addresses with ports 0 to 1024 and no end date. The second is one
		// address with every port and an end date. Each range is tied to its own source below.
		int a1 = update("INSERT INTO ipn_user_range_" + MID + " ( cid, addr1, addr2, port1, port2, date1 ) VALUES ( 1, 3232235520, 3232235775, 0, 1024, '2026-01-01' )");
		int a2 = update("INSERT INTO ipn_user_range_" + MID + " ( cid, addr1, addr2, port2, date1, date2 ) VALUES ( 2, 3232236032, 3232236032, 65535, '2026-01-01', '2026-01-31' )");
		update("INSERT INTO ipn_user_source_" + MID + " ( aid, source_id ) VALUES ( " + a1 + ", 1 ), ( " + a2 + ", 2 )");
		frame = open();
		// Tab index 3 is the address search, as the cast of configPanel shows.
		edt(() -> frame.getConfigTabbedPane().setSelectedIndex(3));
		search = (IPNServiceConfigAddress)frame.configPanel();
	}

	void find(String ip, String port, String mask, String date1) throws Exception
	{
		// Sets the four inputs and presses find in a single edt call; an empty port or date is
		// passed on as empty text.
		edt(() -> {
			search.ip.setIPString(ip);
			search.port.setText(port);
			search.mask.setSelectedItem(mask);
			search.bGControlPanel_07.setDateString1(date1);
			search.findButton.doClick();
		});
	}

	@Test
	void findByAddressPortMaskAndDatesThenByASource() throws Exception
	{
		assertEquals(2, search.sourceList.getModel().getSize());
		// Port 80 lies inside the first range's 0 to 1024, so only C1 matches. On the next search
		// port 2000 lies outside that range, and the second range has a different address, so
		// nothing matches.
		find("192.168.0.10", "80", "32", "");
		assertEquals(1, search.tableAddress.getRowCount());
		assertEquals("C1", search.tableAddress.getValueAt(0, 1));
		find("192.168.0.10", "2000", "32", "");
		assertEquals(0, search.tableAddress.getRowCount());
		// Mask 16 with no port takes in both ranges. Adding a start date after the second range's
		// end date then leaves only C1.
		find("192.168.0.0", "", "16", "");
		assertEquals(2, search.tableAddress.getRowCount());
		find("192.168.0.0", "", "16", "01.02.2026");
		assertEquals(1, search.tableAddress.getRowCount());

		edt(() -> {
			search.sourceList.setSelectedIndex(0);
			// With the first source selected, setData lists only the range tied to that source,
			// shown as its first and last address joined by a dash.
			search.setData();
		});
		assertEquals(1, search.tableAddress.getRowCount());
		assertEquals("192.168.0.0-192.168.0.255", search.tableAddress.getValueAt(0, 2));
		shot(frame, "address-search");
	}

	@Test
	void aDoubleClickOpensTheContractsTab() throws Exception
	{
		find("192.168.0.10", "", "32", "");
		edt(() -> {
			search.tableAddress.setRowSelectionInterval(0, 0);
			search.tableAddress.dispatchEvent(new MouseEvent(search.tableAddress, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), InputEvent.BUTTON1_MASK, 5, 5, 2, false, MouseEvent.BUTTON1));
		});
		BGTabPanel tab = (BGTabPanel)frame.getContractTabbedPane().getSelectedComponent();
		assertEquals("contract_1", tab.getTabId());
		assertEquals("C1", tab.getTabTitle());
	}

	@Test
	void copyCutAndPasteTheAddress() throws Exception
	{
		edt(() -> search.ip.setIPString("10.1.2.3"));
		click(search, "copy");
		click(search, "cut");
		// Cut empties the field to all zeros, and paste brings back what copy stored.
		assertEquals("0.0.0.0", search.ip.getIPString());
		click(search, "paste");
		assertEquals("10.1.2.3", search.ip.getIPString());
	}

	@Test
	void printHandsThePanelToAPrinterJobWhichDrawsTheTable() throws Exception
	{
		find("192.168.0.0", "", "16", "");
		// this machine has no printer: the print job's dialog says so
		assertTrue(answer(button(search, "print")::doClick, JOptionPane.OK_OPTION).length() > 0);
		// a printer's Graphics is clipped to the imageable area, here inside one-inch margins
		PageFormat pf = new PageFormat();
		Paper paper = new Paper();
		// The page is 612 by 792 points, and 468 and 648 are those sizes less two 72-point
		// margins.
		paper.setImageableArea(72, 72, 468, 648);
		pf.setPaper(paper);
		BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.clipRect(72, 72, 468, 648);
		int[] result = new int[1];
		edt(() -> result[0] = search.print(g, pf, 0));
		assertEquals(Printable.PAGE_EXISTS, result[0]);
		// the first row is drawn just below the area's top edge
		boolean drawn = false;
		// Pixel 0,0 lies outside the clip, so print cannot change it; any pixel in the one-row
		// band below the top margin that differs from it shows that something was drawn.
		for (int x = 72; x < 540 && !drawn; x++)
			for (int y = 72; y < 72 + search.tableAddress.getRowHeight() && !drawn; y++)
				drawn = page.getRGB(x, y) != page.getRGB(0, 0);
		assertTrue(drawn);
	}
}
