/* Stand-in of the billing host: a service of a module. */
package seltevo.billing.server.service.bean;

public class Service
{
	private int id;
	private String title;

	public Service(int id, String title)
	{
		this.id = id;
		this.title = title;
	}

	public int getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}
}
