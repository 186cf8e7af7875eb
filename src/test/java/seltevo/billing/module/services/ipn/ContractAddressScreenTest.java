/*
 * Exercises the Addresses part of a contract's module panel: the editor's checks, saving with a
 * source, editing and deleting, moving part of a range to another open contract, and the date
 * filter. setUp opens both contracts so the move dialog has a target, and leaves contract 1
 * selected. ok and newRange both press the panel's ok button; ok also answers the message that the
 * press raises and returns its text.
 */
package seltevo.billing.module.services.ipn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seltevo.billing.TestHost.*;
import static seltevo.billing.module.services.ipn.Gui.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.ListModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import seltevo.billing.ShellFrame;
import seltevo.billing.module.common.ListItem;
import seltevo.billing.module.contract.ContractEditor;

/** A contract's Addresses tab: new, edit, delete, move and the date filter. */
class ContractAddressScreenTest
{
	ShellFrame frame;
	ServicePropertiesPanel panel;
	AddressEditor editor;

	@BeforeEach
	void setUp() throws Exception
	{
		reset();
		update("INSERT INTO contract ( id, title ) VALUES ( 1, 'C1' ), ( 2, 'C2' )");
		update("INSERT INTO source ( id, mid, title ) VALUES ( 1, " + MID + ", 'S1' ), ( 2, " + MID + ", 'S2' )");
		frame = open();
		// Contract 2 is opened first, so contract 1's tab ends up selected while contract 2 stays
		// open as a target for the move.
		edt(() -> frame.openContract(2));
		edt(() -> frame.openContract(1));
		// Page 0 of the contract editor's panels is this module's panel.
		panel = (ServicePropertiesPanel)((ContractEditor)frame.getContractTabbedPane().getSelectedComponent()).getPanels().getComponentAt(0);
		editor = panel.addressEditor;
	}

	String ok() throws Exception
	{
		return answer(button(panel.bGControlPanel_02, "ok")::doClick, JOptionPane.OK_OPTION);
	}

	/**
	 * Saves a range bound to S2, the second item of the source list.
	 */
	void newRange(String ip1, String ip2, String date1) throws Exception
	{
		edt(() -> {
			panel.dialogToolBarAction("newItem");
			editor.iPField1.setIP(ip1);
			editor.iPField2.setIP(ip2);
			((ListItem)editor.sourceList.getModel().getElementAt(1)).setSelected(true);
			editor.bGControlPanel_07.setDateString1(date1);
		});
		click(panel.bGControlPanel_02, "ok");
	}

	@Test
	void newRangeIsCheckedThenSavedWithItsSourcesEditedAndDeleted() throws Exception
	{
		edt(() -> panel.dialogToolBarAction("newItem"));
		ListModel sources = editor.sourceList.getModel();
		assertEquals("S2", sources.getElementAt(1).toString());
		edt(() -> {
			editor.iPField1.setIP("10.0.0.10");
			editor.iPField2.setIP("10.0.0.5");
		});
		// Each fix clears one error and reveals the next, which shows the checks run in this
		// order: address range, ports, source, then start date. A port of 70000 is over the 65535
		// limit.
		assertEquals("Не правильно указан диапазон адресов", ok());
		edt(() -> {
			editor.iPField2.setIP("10.0.0.20");
			editor.port2.setText("70000");
		});
		assertEquals("Ошибка при указание списка портов", ok());
		edt(() -> editor.port2.setText("65535"));
		assertEquals("Не выбран источник", ok());
		edt(() -> {
			((ListItem)sources.getElementAt(1)).setSelected(true);
			// The start date is cleared so the date check is reached.
			editor.bGControlPanel_07.setDateString1("");
		});
		assertEquals("Не указана дата начала", ok());
		edt(() -> {
			editor.bGControlPanel_07.setDateString1("01.01.2026");
			editor.comment.setText("office");
		});
		shot(frame, "contract-address-editor");
		click(panel.bGControlPanel_02, "ok");
		assertEquals("10.0.0.10 - 10.0.0.20", panel.tableAddress.getValueAt(0, 1));
		// Source item 1 is S2, so the stored source id is 2.
		assertEquals("2", value("SELECT source_id FROM ipn_user_source_" + MID));

		edt(() -> {
			panel.tableAddress.setRowSelectionInterval(0, 0);
			panel.dialogToolBarAction("editItem");
		});
		assertTrue(((ListItem)editor.sourceList.getModel().getElementAt(1)).isSelected());
		edt(() -> editor.comment.setText("edited"));
		click(panel.bGControlPanel_02, "ok");
		assertEquals("edited", panel.tableAddress.getValueAt(0, 4));

		edt(() -> panel.tableAddress.setRowSelectionInterval(0, 0));
		answer(() -> panel.dialogToolBarAction("deleteItem"), JOptionPane.YES_OPTION);
		assertEquals(0, panel.tableAddress.getRowCount());
	}

	@Test
	void altDoubleClickMovesAPartToAnotherOpenContract() throws Exception
	{
		newRange("10.0.0.0", "10.0.0.255", "01.01.2026");
		edt(() -> {
			panel.tableAddress.setRowSelectionInterval(0, 0);
			// A press with Alt and button 1 held and a click count of 2 opens the move dialog.
			panel.tableAddress.dispatchEvent(new MouseEvent(panel.tableAddress, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), InputEvent.ALT_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK, 5, 5, 2, false, MouseEvent.BUTTON1));
		});
		AddressMove move = panel.addressMove;
		assertEquals("10.0.0.0 - 10.0.0.255 [ 0 - 65535 ] ", move.current.getText());
		assertEquals(2, move.contract.getModel().getSize());
		edt(() -> {
			move.contract.setSelectedIndex(0);
			// A scroll value of 15 puts the end of the moved part 15 addresses after its start.
			// Month index 5 is the sixth month, because Calendar months count from 0.
			move.addrScrollBar_2.setValue(15);
			move.date.setDateCalendar(new java.util.GregorianCalendar(2026, 5, 15));
		});
		assertEquals("10.0.0.15", move.addrTextField_2.getText());
		shot(frame, "contract-address-move");
		click(panel.bGControlPanel_01, "ok");
		// The moved part, 167772160 to 167772175, is 16 addresses and now belongs to contract 2
		// from the chosen day. The original range of contract 1 now ends the day before.
		assertEquals("167772160-167772175 2026-06-15", value("SELECT concat(addr1,'-',addr2,' ',date1) FROM ipn_user_range_" + MID + " WHERE cid=2"));
		assertEquals("2026-06-14", value("SELECT date2 FROM ipn_user_range_" + MID + " WHERE cid=1 AND addr1=167772160"));
	}

	@Test
	void theDateFilterShowsTheRangesOfThatDay() throws Exception
	{
		newRange("10.0.0.1", "10.0.0.1", "01.01.2026");
		newRange("10.0.0.2", "10.0.0.2", "01.06.2026");
		assertEquals(2, panel.tableAddress.getRowCount());
		// The two ranges start on the first day of the first and of the sixth month. A day in the
		// third month (index 2) comes after the first start and before the second, so only the
		// first range is listed.
		edt(() -> {
			panel.dateFilter.setSelected(true);
			panel.datePanel.setDateCalendar(new java.util.GregorianCalendar(2026, 2, 1));
			panel.dialogToolBarAction("refresh");
		});
		assertEquals(1, panel.tableAddress.getRowCount());
		assertEquals("10.0.0.1 - 10.0.0.1", panel.tableAddress.getValueAt(0, 1));
	}
}
