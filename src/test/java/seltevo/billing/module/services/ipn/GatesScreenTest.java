/*
 * Drives the Gates configuration panel through its editor. setUp clears the data and opens a fresh
 * window, and type fills the editor's fields on the event thread. The test then takes one gate
 * through create, edit, reset, cancel and delete, and checks the table after each step.
 */
package seltevo.billing.module.services.ipn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static seltevo.billing.TestHost.*;
import static seltevo.billing.module.services.ipn.Gui.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import seltevo.billing.ShellFrame;

/** The Gates tab of the module's configuration: new, edit, delete. */
class GatesScreenTest
{
	ShellFrame frame;
	IPNServiceConfigGates gates;

	@BeforeEach
	void setUp() throws Exception
	{
		reset();
		frame = open();
		// The frame's config panel is cast to the Gates panel, so setup fails with a
		// ClassCastException if another panel is shown.
		gates = (IPNServiceConfigGates)frame.configPanel();
	}

	void type(String host, String port) throws Exception
	{
		edt(() -> {
			gates.gateEditor.host.setText(host);
			gates.gateEditor.port.setText(port);
			// The comment is built from the host, so each typed gate differs in every field.
			gates.gateEditor.comment.setText("c " + host);
		});
	}

	@Test
	void newEditAndDeleteAGate() throws Exception
	{
		edt(gates::newItem);
		type("gw1", "4000");
		click(gates.gateEditor, "ok");
		assertEquals("gw1:4000", gates.table.getValueAt(0, 1));
		assertEquals(false, gates.gateEditor.isVisible());

		edt(() -> {
			gates.table.setRowSelectionInterval(0, 0);
			gates.editItem();
		});
		assertEquals("gw1", gates.gateEditor.host.getText());
		type("gw2", "4001");
		// Reset brings the editor back to the gate as it was loaded, so host reads gw1 again even
		// though gw2 was typed.
		click(gates.gateEditor, "reset");
		assertEquals("gw1", gates.gateEditor.host.getText());
		// The new values are typed again because reset discarded them.
		type("gw2", "4001");
		shot(frame, "gates");
		click(gates.gateEditor, "ok");
		assertEquals("gw2:4001", gates.table.getValueAt(0, 1));

		edt(() -> {
			gates.table.setRowSelectionInterval(0, 0);
			gates.editItem();
		});
		type("gw3", "1");
		// Cancel closes the editor without saving, so the table keeps gw2:4001 rather than gw3:1.
		click(gates.gateEditor, "cancel");
		assertEquals("gw2:4001", gates.table.getValueAt(0, 1));

		edt(() -> {
			gates.table.setRowSelectionInterval(0, 0);
			gates.deleteItem();
		});
		assertEquals(0, gates.table.getRowCount());
	}
}
