/* Stand-in of the billing host: what a scheduled task reports to. */
package seltevo.billing.server.task;

public interface Task
{
	void addDebugString(String text);

	void addErrorString(String text);

	void addInfoString(String text);
}
