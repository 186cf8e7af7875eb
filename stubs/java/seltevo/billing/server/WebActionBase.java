/* Stand-in of the billing host: base class of the module's web pages (actions of the subscriber's web part). */
package seltevo.billing.server;

import com.sun.net.httpserver.HttpExchange;

public abstract class WebActionBase extends ActionBase
{
	/** The page request; its attribute "clid" is the signed-in contract. */
	protected HttpExchange request;

	public void setRequest(HttpExchange request)
	{
		this.request = request;
	}

	/** All values of a parameter joined by ",", null when absent; the host keeps them joined. */
	protected String getParameterValues(String name)
	{
		return getParameter(name);
	}
}
