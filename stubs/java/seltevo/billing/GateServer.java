/*
 * Stand-in of the gate, the firewall daemon that the module commands. It keeps the set of contract
 * ids it has open. On each connection it first writes that set as one line (ids separated by
 * spaces), then reads lines until the peer closes: "add\t<cid>\t<rules>" opens cid, "remove\t<cid>"
 * closes it.
 */
package seltevo.billing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

public class GateServer extends Thread
{
	private final ServerSocket server;
	public final Set<Integer> open = new TreeSet<Integer>();

	/** Listens on this machine's loopback address; port 0 takes a free port. */
	public GateServer(int port) throws IOException
	{
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public void run()
	{
		while (!server.isClosed())
		{
			try (Socket socket = server.accept())
			{
				serve(socket);
			}
			catch (IOException ex)
			{
				if (!server.isClosed())
					System.out.println("gate: " + ex);
			}
		}
	}

	private void serve(Socket socket) throws IOException
	{
		PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		synchronized (open)
		{
			out.println(String.join(" ", open.stream().map(String::valueOf).toArray(String[]::new)));
		}
		for (String line = in.readLine(); line != null; line = in.readLine())
		{
			String[] command = line.split("\t");
			System.out.println("gate: " + line);
			synchronized (open)
			{
				if (command.length >= 2 && "add".equals(command[0]))
					open.add(Integer.valueOf(command[1].trim()));
				else if (command.length >= 2 && "remove".equals(command[0]))
					open.remove(Integer.valueOf(command[1].trim()));
			}
		}
	}

	public void close() throws IOException
	{
		server.close();
	}
}
