/* Stand-in of the billing host: base class of a scheduled task; run() is the host's task runner. */
package seltevo.billing.server.task;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import seltevo.billing.server.util.DefaultServerSetup;

public abstract class TaskBase implements Task
{
	protected String params = "";
	protected Connection con;
	protected DefaultServerSetup setup;
	private Calendar operatingTime;
	/** Every line reported, as "INFO: ", "DEBUG: " or "ERROR: " and the text. */
	public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

	protected abstract boolean initTask();

	protected abstract void executeTask();

	/** Runs the task with its config text at the given time (now when null). */
	public void run(Connection con, String params, Calendar time)
	{
		this.con = con;
		this.params = params;
		this.setup = new DefaultServerSetup(params, "\r\n");
		this.operatingTime = time == null ? new GregorianCalendar() : time;
		if (initTask())
			executeTask();
	}

	public Calendar getOperatingTime()
	{
		return operatingTime;
	}

	protected void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
		}
	}

	private void add(String kind, String text)
	{
		lines.add(kind + ": " + text);
		System.out.println(kind + ": " + text);
	}

	public void addDebugString(String text)
	{
		add("DEBUG", text);
	}

	public void addErrorString(String text)
	{
		add("ERROR", text);
	}

	public void addInfoString(String text)
	{
		add("INFO", text);
	}
}
