/*
 * Stand-in of the billing host: the program that loads the IPN module. It connects to MariaDB with
 * stubs/host.properties, creates the host's own tables (stubs/host.sql), installs the module, routes
 * the client's requests to the module's actions and runs the host-side commands named in the README.
 */
package seltevo.billing;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.SetupData;
import seltevo.billing.server.ActionBase;
import seltevo.billing.server.ipn.BaseLoader;
import seltevo.billing.server.ipn.DataProcess;
import seltevo.billing.server.ipn.Module;
import seltevo.billing.server.load.FileInfo;
import seltevo.billing.server.task.TaskBase;

public class Host
{
	private static Properties settings;
	private static Connection con;

	public static synchronized Properties settings()
	{
		if (settings == null)
		{
			settings = new Properties();
			try (InputStream in = Host.class.getResourceAsStream("/host.properties"))
			{
				settings.load(in);
			}
			catch (Exception ex)
			{
				throw new IllegalStateException("host.properties: " + ex, ex);
			}
		}
		return settings;
	}

	public static int setting(String key)
	{
		return Integer.parseInt(settings().getProperty(key).trim());
	}

	/** The host's connection; its own tables are created when missing. */
	public static synchronized Connection connection()
	{
		try
		{
			if (con == null || !con.isValid(2))
			{
				con = DriverManager.getConnection(settings().getProperty("url"), settings().getProperty("user"),
					settings().getProperty("password"));
				try (InputStream in = Host.class.getResourceAsStream("/host.sql"))
				{
					Statement st = con.createStatement();
					for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";"))
						if (sql.trim().length() > 0)
							st.executeUpdate(sql);
				}
			}
			return con;
		}
		catch (Exception ex)
		{
			throw new IllegalStateException("database: " + ex, ex);
		}
	}

	/** Opens a new connection at the next use. */
	public static synchronized void reconnect()
	{
		con = null;
	}

	/** Routes a client request to the module's action (the stand-in loads the one module) and returns the reply. */
	public static synchronized Document request(Request request)
	{
		return run(new Module().getPackages()[0] + "Action" + request.getAction(),
			request.getAttributes(), null);
	}

	/** Runs the action class with these parameters as the signed-in user; an unknown class is an error reply. */
	public static Document run(String className, Map<String, String> params, java.util.function.Consumer<ActionBase> setUp)
	{
		ActionBase action;
		try
		{
			action = (ActionBase)Class.forName(className).getDeclaredConstructor().newInstance();
		}
		catch (Exception ex)
		{
			action = new ActionBase()
			{
				public void doAction()
				{
					setErrorStatus("Нет действия " + className);
				}
			};
		}
		if (setUp != null)
			setUp.accept(action);
		return action.run(connection(), setting("uid"), params);
	}

	public static String toXml(org.w3c.dom.Node node) throws Exception
	{
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter out = new StringWriter();
		t.transform(new DOMSource(node), new StreamResult(out));
		return out.toString();
	}

	/** Installs the module for the module id of the settings. */
	public static Module install() throws SQLException
	{
		Module module = new Module();
		module.install(connection(), setting("mid"));
		return module;
	}

	/**
	 * Loads one traffic file of one source for one hour, as the host's loader does: into
	 * data_log_<mid>_<yyyyMMdd> through the module's BaseLoader, then the module's DataProcess for
	 * that hour.
	 */
	public static void load(int source, Calendar hour, String file) throws Exception
	{
		int mid = setting("mid");
		String table = "data_log_" + mid + "_" + new SimpleDateFormat("yyyyMMdd").format(hour.getTime());
		try (BufferedReader in = Files.newBufferedReader(Paths.get(file)))
		{
			new BaseLoader().load(connection(), table, new FileInfo(hour), () -> source, in);
		}
		new DataProcess().proccess(mid, new Timestamp(hour.getTimeInMillis()), source, connection());
	}

	/** Runs a task of the module, as the host's scheduler does, with config lines "key=value". */
	public static TaskBase task(String name, Calendar time, String... params) throws Exception
	{
		TaskBase task = (TaskBase)Class.forName(new Module().getPackages()[0] + name).getDeclaredConstructor().newInstance();
		task.run(connection(), String.join("\r\n", params), time);
		return task;
	}

	private static Calendar hour(String text) throws Exception
	{
		Calendar result = new GregorianCalendar();
		result.setTime(new SimpleDateFormat("yyyy-MM-dd-HH").parse(text));
		return result;
	}

	/**
	 * Commands: (none) start the program; close CID dd.MM.yyyy; delete CID; serialize CID; uninstall;
	 * load SOURCE yyyy-MM-dd-HH FILE; task NAME [yyyy-MM-dd-HH] [key=value ...]; gate PORT; web.
	 */
	public static void main(String[] args) throws Exception
	{
		String command = args.length == 0 ? "start" : args[0];
		int mid = setting("mid");
		Module module = install();
		module.setConnection(connection());
		switch (command)
		{
			case "start":
				SetupData setup = new SetupData();
				setup.put("mid", mid);
				SwingUtilities.invokeLater(() -> new ShellFrame(setup).setVisible(true));
				return;
			case "close":
				module.closeContract(Integer.parseInt(args[1]), mid,
					new java.sql.Date(new SimpleDateFormat("dd.MM.yyyy").parse(args[2]).getTime()));
				break;
			case "delete":
				module.deleteContract(Integer.parseInt(args[1]), mid);
				break;
			case "serialize":
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				Element tables = doc.createElement("tables");
				doc.appendChild(tables);
				module.serializeContract(Integer.parseInt(args[1]), mid, tables);
				System.out.println(toXml(doc));
				break;
			case "gate":
				GateServer gate = new GateServer(Integer.parseInt(args[1]));
				System.out.println("gate on 127.0.0.1:" + gate.getPort());
				gate.run();
				return;
			case "web":
				WebServer.start(setting("web.port"));
				System.out.println("web pages on http://localhost:" + setting("web.port") + "/?clid=1");
				return;
			case "load":
				load(Integer.parseInt(args[1]), hour(args[2]), args[3]);
				break;
			case "task":
				boolean timed = args.length > 2 && !args[2].contains("=");
				task(args[1], timed ? hour(args[2]) : null,
					Arrays.copyOfRange(args, timed ? 3 : 2, args.length));
				break;
			case "uninstall":
				module.uninstall(connection(), mid);
				break;
			default:
				System.err.println("unknown command: " + command);
				System.exit(2);
		}
		System.out.println(command + ": done");
	}
}
