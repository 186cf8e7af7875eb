/*
 * Covers the Gate part of a contract's module panel. setUp seeds one contract with a
 * single-address range, two gates and a rule pattern through the same requests the client sends,
 * then switches the inner tab to the gate page. The tests add rules by hand and from the pattern,
 * edit and delete them, then set the contract's status and read its log.
 */
package seltevo.billing.module.services.ipn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static seltevo.billing.TestHost.*;
import static seltevo.billing.module.services.ipn.Gui.*;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import seltevo.billing.ShellFrame;
import seltevo.billing.module.contract.ContractEditor;

/** A contract's Gate tab: rules by hand and from a pattern, edit, delete, the status and its log. */
class ContractGateScreenTest
{
	ShellFrame frame;
	ServicePropertiesPanel panel;

	@BeforeEach
	void setUp() throws Exception
	{
		reset();
		update("INSERT INTO contract ( id, title ) VALUES ( 1, 'C1' )");
		// User admin is the login that the status log shows.
		update("INSERT INTO user ( id, login ) VALUES ( 1, 'admin' )");
		update("INSERT INTO ipn_user_range_" + MID + " ( cid, addr1, addr2, port2, date1 ) VALUES ( 1, 167772161, 167772161, 65535, '2026-01-01' )");
		// An id of new makes UpdateGate and UpdatePatternRule add rows, which is how both gates
		// appear in the editor's gate box.
		request("UpdateGate", "id", "new", "host", "gw1", "port", "1");
		request("UpdateGate", "id", "new", "host", "gw2", "port", "2");
		request("UpdatePatternRule", "pid", "new", "title", "web", "pattern", "allow {A} 80");
		frame = open();
		edt(() -> frame.openContract(1));
		panel = (ServicePropertiesPanel)((ContractEditor)frame.getContractTabbedPane().getSelectedComponent()).getPanels().getComponentAt(0);
		edt(() -> panel.jTabbedPane.setSelectedIndex(1));
	}

	/** Runs the toolbar command that opens the modal rule editor, and returns the editor. */
	ContractRulesEditor openEditor(String command) throws Exception
	{
		// The editor is modal, so it is opened with invokeLater instead of being waited on, and
		// this thread then polls the open windows.
		SwingUtilities.invokeLater(() -> panel.dialogToolBarAction(command));
		// Checks up to 100 times, 50 ms apart, about 5 seconds in all, before giving up.
		for (int i = 0; i < 100; i++)
		{
			for (Window window : Window.getWindows())
				if (window instanceof ContractRulesEditor && window.isShowing())
					return (ContractRulesEditor)window;
			Thread.sleep(50);
		}
		throw new AssertionError("no rule editor");
	}

	@Test
	void rulesByHandAndFromAPatternThenEditAndDelete() throws Exception
	{
		ContractRulesEditor editor = openEditor("newItem");
		edt(() -> editor.rule.setText("deny all"));
		// With no gate chosen, ok shows a message instead of saving.
		assertEquals("Не выбран шлюз", answer(button(editor.bGControlPanel_02, "ok")::doClick, JOptionPane.OK_OPTION));
		edt(() -> editor.gatesBox.setSelectedIndex(1));
		click(editor.bGControlPanel_02, "ok");
		assertEquals(1, panel.gatesList.getModel().getSize());
		assertEquals("gw1 : 1 [  ]", panel.gatesList.getModel().getElementAt(0).toString());

		ContractRulesEditor fromPattern = openEditor("newItem");
		assertEquals(2, fromPattern.gatesBox.getItemCount());
		edt(() -> {
			// The mode button switches to pattern input, and ruleButton fills the rule from the
			// chosen pattern with {A} replaced by the range's address, which gives the allow rule
			// with port 80 checked below.
			fromPattern.modeButton.doClick();
			fromPattern.rulePattern.setSelectedIndex(0);
			fromPattern.userNet.setSelectedIndex(0);
			fromPattern.ruleButton.doClick();
			fromPattern.gatesBox.setSelectedIndex(1);
		});
		assertEquals("allow 10.0.0.1 80\n", fromPattern.rule.getText());
		shot(fromPattern, "contract-rule-editor");
		click(fromPattern.bGControlPanel_02, "ok");
		assertEquals(2, panel.gatesList.getModel().getSize());

		edt(() -> panel.gatesList.setSelectedIndex(0));
		ContractRulesEditor edit = openEditor("editItem");
		assertEquals("deny all\n", edit.rule.getText());
		edt(() -> edit.rule.setText("deny none"));
		click(edit.bGControlPanel_02, "ok");
		// The edit changes the stored rule text in place.
		assertEquals("1", value("SELECT count(*) FROM ipn_user_gate_" + MID + " WHERE rule_txt='deny none'"));

		edt(() -> panel.gatesList.setSelectedIndex(0));
		answer(() -> panel.dialogToolBarAction("deleteItem"), JOptionPane.YES_OPTION);
		assertEquals(1, panel.gatesList.getModel().getSize());
	}

	@Test
	void theStatusComboSetsTheStatusAndTheLogShowsIt() throws Exception
	{
		// Selecting status 1 stores it for contract 1 and adds a log row that shows the closed
		// state and the user.
		edt(() -> panel.gateStatus.setSelectedIndex(1));
		assertEquals("1", value("SELECT status FROM ipn_contract_status_" + MID + " WHERE cid=1"));
		assertEquals(1, panel.gateStatus.getSelectedIndex());
		assertEquals("закрыт", panel.tableStatus.getValueAt(0, 1));
		assertEquals("admin", panel.tableStatus.getValueAt(0, 2));
		shot(frame, "contract-gate");
	}
}
