/* Stand-in of the billing host: the traffic source a file is loaded from. */
package seltevo.billing.server.load;

public interface Loader
{
	int getSourceId();
}
