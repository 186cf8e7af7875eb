/*
 * Stand-in of the billing host's web part for subscribers: a small HTTP server on this machine. The
 * contract is chosen once as a signed-in subscriber would be (?clid=N, then kept in a cookie). It
 * shows the module's menu and runs the module's web actions, rendered with the module's stylesheet.
 */
package seltevo.billing;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import seltevo.billing.server.ActionBase;
import seltevo.billing.server.WebActionBase;
import seltevo.billing.server.ipn.Module;
import seltevo.billing.server.ipn.WebMenu;
import seltevo.billing.server.util.Utils;

public class WebServer
{
	/** Serves on the loopback address; port 0 takes a free port. */
	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", WebServer::handle);
		server.start();
		return server;
	}

	static void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&"))
		{
			String[] nameValue = pair.split("=", 2);
			String name = URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8);
			String value = nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "";
			params.merge(name, value, (a, b) -> a + "," + b);
		}
		String clid = params.get("clid");
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (clid != null)
			exchange.getResponseHeaders().add("Set-Cookie", "clid=" + clid);
		else if (cookie != null && cookie.matches(".*\\bclid=\\d+.*"))
			clid = cookie.replaceAll(".*\\bclid=(\\d+).*", "$1");
		byte[] body;
		try
		{
			body = page(exchange, params, clid).getBytes(StandardCharsets.UTF_8);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			body = ("Error: " + ex).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	static String page(HttpExchange exchange, Map<String, String> params, String clid) throws Exception
	{
		if (clid == null)
			return "<html><body>Войдите как абонент: /?clid=N</body></html>";
		Module module = new Module();
		String action = params.getOrDefault("action", "");
		exchange.setAttribute("clid", Integer.valueOf(clid));
		params.put("mid", String.valueOf(Host.setting("mid")));
		params.put("cid", clid);
		Document doc = action.matches("\\w+") ? Host.run(module.getPackages()[0] + "WebAction_" + action, params,
			webAction -> ((WebActionBase)webAction).setRequest(exchange)) : ActionBase.newReply();
		Element root = doc.getDocumentElement();
		root.setAttribute("action", action);
		Element menu = Utils.createElement(root, "menu");
		for (String[] item : new WebMenu().getItems())
		{
			Element element = Utils.createElement(menu, "item");
			element.setAttribute("action", item[0]);
			element.setAttribute("title", item[1]);
			element.setAttribute("module", item[2]);
		}
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance()
			.newTransformer(new StreamSource(Module.class.getResource(module.getWebXSLT()).toString()))
			.transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}
}
