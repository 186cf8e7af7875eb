/*
 * Runs the rule pattern tab and the service link tab end to end. Each test creates an item through
 * its editor, reads it back in the table, edits it and deletes it. answer replies to the message
 * or confirm dialog and returns the dialog's text. setUp adds service 7 so that the link table has
 * a title to show.
 */
package seltevo.billing.module.services.ipn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static seltevo.billing.TestHost.*;
import static seltevo.billing.module.services.ipn.Gui.*;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import seltevo.billing.ShellFrame;

/** The Rule patterns and Service links tabs of the module's configuration. */
class ConfigScreensTest
{
	ShellFrame frame;

	@BeforeEach
	void setUp() throws Exception
	{
		reset();
		update("INSERT INTO service ( id, mid, title ) VALUES ( 7, " + MID + ", 'Internet' )");
		frame = open();
	}

	@Test
	void rulePatternsNewRefusesAnEmptyTitleThenEditAndDelete() throws Exception
	{
		edt(() -> frame.getConfigTabbedPane().setSelectedIndex(1));
		IPNServiceConfigRulePatterns patterns = (IPNServiceConfigRulePatterns)frame.configPanel();
		RulePatternEditor editor = patterns.rulePatternEditor;
		// An empty name is refused with a message dialog, and answer returns that dialog's text
		// after replying OK.
		edt(patterns::newItem);
		edt(() -> editor.patternRule.setText("allow {A}"));
		assertEquals("Не dвведено наименование шаблона", answer(button(editor, "ok")::doClick, JOptionPane.OK_OPTION));
		edt(() -> editor.patternName.setText("web"));
		click(editor, "ok");
		assertFalse(editor.isVisible());
		// setData reloads the table, whose column 1 holds the pattern title.
		edt(patterns::setData);
		assertEquals("web", patterns.table.getValueAt(0, 1));

		edt(() -> {
			patterns.table.setRowSelectionInterval(0, 0);
			patterns.editItem();
		});
		// The rule text comes back ending in a newline.
		assertEquals("allow {A}\n", editor.patternRule.getText());
		edt(() -> editor.patternName.setText("mail"));
		shot(frame, "rule-patterns");
		click(editor, "ok");
		edt(patterns::setData);
		assertEquals("mail", patterns.table.getValueAt(0, 1));

		edt(() -> {
			patterns.table.setRowSelectionInterval(0, 0);
			patterns.deleteItem();
		});
		assertEquals(0, patterns.table.getRowCount());
	}

	@Test
	void serviceLinksNewEditAndDeleteAfterConfirmation() throws Exception
	{
		edt(() -> frame.getConfigTabbedPane().setSelectedIndex(2));
		IPNServiceConfigServiceLink links = (IPNServiceConfigServiceLink)frame.configPanel();
		ServiceLinkEditor editor = links.editor;
		edt(links::newItem);
		edt(() -> {
			editor.pos.setText("3");
			editor.period.setDateString1("01.01.2026");
			editor.source.setText("1");
			// Index 2 of the direction combo is the incoming code 2, which the reload below shows
			// again.
			editor.direct.setSelectedIndex(2);
			editor.addr1.setIP("192.168.0.0");
			editor.addr2.setIP("192.168.0.255");
			editor.port1.setText("80");
			editor.port2.setText("80");
			editor.sid.setText("7");
			editor.comment.setText("web");
		});
		click(editor, "ok");
		// Column 1 is the position and column 3 the title of service 7.
		assertEquals("3", links.table.getValueAt(0, 1));
		assertEquals("Internet", links.table.getValueAt(0, 3));

		edt(() -> {
			links.table.setRowSelectionInterval(0, 0);
			links.editItem();
		});
		assertEquals("192.168.0.255", editor.addr2.getIP());
		assertEquals("Входящий", editor.direct.getSelectedItem().toString());
		edt(() -> editor.pos.setText("4"));
		shot(frame, "service-links");
		click(editor, "ok");
		assertEquals("4", links.table.getValueAt(0, 1));
		// The stored addr2 is the numeric form of the range's last address, as the editor sends
		// it.
		assertEquals("3232235775", value("SELECT addr2 FROM ipn_service_" + MID));

		edt(() -> links.table.setRowSelectionInterval(0, 0));
		// Answering no leaves the row in place; answering yes deletes it.
		answer(links::deleteItem, JOptionPane.NO_OPTION);
		assertEquals(1, links.table.getRowCount());
		answer(links::deleteItem, JOptionPane.YES_OPTION);
		assertEquals(0, links.table.getRowCount());
	}
}
