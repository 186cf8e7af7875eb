/*
 * Loads traffic into a temporary directory, then opens contract 1 on its statistics tab and checks
 * the report through its widgets. The checks tick services, press the month, day, year and unit
 * buttons, and read the table and the graph's total. One test paints an empty graph into an
 * off-screen image. Another checks the tariff tree's root label and the version at the end of the
 * window title.
 */
package seltevo.billing.module.services.ipn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seltevo.billing.TestHost.*;
import static seltevo.billing.module.services.ipn.Gui.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import seltevo.billing.ShellFrame;
import seltevo.billing.module.contract.ContractEditor;

/** A contract's statistics with the graph and the table, and the module's tariff node and version. */
class StatisticsScreenTest
{
	ShellFrame frame;
	ServiceReportPanel report;

	@TempDir
	Path dir;

	@BeforeEach
	void setUp() throws Exception
	{
		// The traffic is loaded before the window opens, so the report has data when it is first
		// shown.
		loadTraffic(dir);
		frame = open();
		edt(() -> frame.openContract(1));
		ContractEditor contract = (ContractEditor)frame.getContractTabbedPane().getSelectedComponent();
		edt(() -> contract.getPanels().setSelectedIndex(1));
		// Tab 1 of the contract editor is cast to the service report after it has been selected.
		report = (ServiceReportPanel)contract.getPanels().getComponentAt(1);
	}

	/** Clicks the check box of a list's item, as the user does. */
	void check(JList list, int index) throws Exception
	{
		edt(() -> {
			Rectangle cell = list.getCellBounds(index, index);
			// The click lands 5 pixels inside the cell's top left corner, where the item's check
			// box is drawn. This lets the list's own mouse handling toggle the item instead of the
			// model being set directly.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
		});
	}

	@Test
	void servicesAndRangesYearMonthAndDayButtonsAndUnits() throws Exception
	{
		assertEquals("Incoming", report.bGControlPanel_08.getList().getModel().getElementAt(0).toString());
		assertEquals("10.0.0.0 - 10.0.0.255 [ 0 - 65535]", report.addressPane.getList().getModel().getElementAt(0).toString());
		check(report.bGControlPanel_08.getList(), 0);
		check(report.bGControlPanel_08.getList(), 1);
		click(report.monthPanel, "11");
		click(report, "1");
		// November has 30 days, so the month view has one row per day. Row 9 is day 10, which
		// holds the 1524 bytes that the graph also counts in its total.
		assertEquals(30, report.tablePanel.table.getRowCount());
		assertEquals("1,524 байт", report.tablePanel.table.getValueAt(9, 1));
		assertEquals(1524, report.graphPanel.all);

		click(report.dayPanel, "10");
		// The day view has one row per hour, and row 13 holds the same 1524 bytes.
		assertEquals(24, report.tablePanel.table.getRowCount());
		assertEquals("1,524 байт", report.tablePanel.table.getValueAt(13, 1));
		click(report, "1024");
		// With the 1024 unit, 1524 / 1024 = 1.488, which is shown rounded to 1.49.
		assertEquals("1.49 Кбайт", report.tablePanel.table.getValueAt(13, 1));
		shot(frame, "statistics");

		click(report.yearPanel, "2026");
		assertEquals(12, report.tablePanel.table.getRowCount());
		// The year view has one row per month and keeps the unit chosen before. Row 10 is
		// November.
		assertEquals("1.49 Кбайт", report.tablePanel.table.getValueAt(10, 1));
	}

	@Test
	void aGraphWithNoItemsPaintsItsEmptyFrame() throws Exception
	{
		GraphPanel graph = report.graphPanel;
		// The image is TYPE_INT_RGB, so getRGB reports full alpha and black reads as 0xFF000000.
		BufferedImage image = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> {
			// Zero items with empty arrays is the edge case checked here: the frame must still be
			// painted with nothing inside it.
			graph.setData(0, new long[0], new String[0]);
			graph.paint(image.getGraphics());
		});
		// the frame's left edge
		assertEquals(0xFF000000, image.getRGB(graph.widthIndent, graph.getHeight() - 40));
	}

	@Test
	void theTariffTreeShowsTheModuleRootAndTheTitleItsVersion() throws Exception
	{
		assertEquals("IPN", ((JLabel)frame.getTariffRoot().getView()).getText());
		assertTrue(frame.getTitle().endsWith("IPN 3.0"), frame.getTitle());
	}
}
