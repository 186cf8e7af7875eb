/* Stand-in of the billing host's client: base class of the module's panels. */
package seltevo.billing.module.common;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.w3c.dom.Document;

import seltevo.billing.Host;

public class BGPanel extends JPanel
{
	public int mid = -1;
	public int cid = -1;
	public String module = "ipn";
	public String id;
	public SetupData setup;
	public JFrame parentFrame;
	public Calendar nowDate = new GregorianCalendar();
	public boolean fl;
	/** The resource of the module's table headers, beside the panel's classes. */
	public String rb_name = getClass().getPackage().getName() + ".headers";

	public void init(JFrame frame, SetupData setup, String module, int mid)
	{
		this.parentFrame = frame;
		this.setup = setup;
		this.module = module;
		this.mid = mid;
	}

	public void setID(String id)
	{
		this.id = id;
	}

	public void setModule(String module)
	{
		this.module = module;
	}

	public JFrame getParentFrame()
	{
		return parentFrame;
	}

	public void setData()
	{
	}

	public void setDocument(Document doc)
	{
	}

	/** The reply of the server action that the request names. */
	public Document getDocument(Request request)
	{
		return Host.request(request);
	}

	/** The host's help viewer is not part of the stand-in: it only names the page. */
	public void openHelp(String name)
	{
		System.out.println("help: " + name);
	}
}
