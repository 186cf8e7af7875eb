/* Stand-in of the billing host's client: base class of the module's dialogs. */
package seltevo.billing.module.common;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.w3c.dom.Document;

import seltevo.billing.Host;

public class BGDialog extends JDialog
{
	protected SetupData setup;
	protected String id;

	public BGDialog(JFrame frame, SetupData setup)
	{
		super(frame);
		this.setup = setup;
	}

	public Document getDocument(Request request)
	{
		return Host.request(request);
	}

	public void openHelp(String name)
	{
		System.out.println("help: " + name);
	}

	public void moveWindowToCenterScreen()
	{
		setLocationRelativeTo(null);
	}
}
