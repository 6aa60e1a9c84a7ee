/*
 * Stand-in for the communicator server, which is not part of this code. It keeps the variables
 * that UPDATE and REMOVE set, and the templates that each TCP connection registers with
 * ADD TEMPLATE [DIFF] <trigger-variables> <text>. When a trigger variable is updated, the template
 * is rendered (each <%=name%> replaced by the variable's value, empty when unset) and sent as one
 * line to the connection that registered it; with DIFF only when it differs from what it sent
 * last. Lines come on TCP, single commands as UDP datagrams. Each command is printed.
 */
package communicator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Communicator
{
	static class Template
	{
		PrintWriter owner;
		boolean diff;
		List<String> triggers;
		String text;
		String lastSent;
	}

	final Map<String, String> variables = new HashMap<>();
	final List<Template> templates = new ArrayList<>();

	public static void main(String[] args) throws IOException
	{
		int tcpPort = args.length > 0 ? Integer.parseInt(args[0]) : 3320;
		int udpPort = args.length > 1 ? Integer.parseInt(args[1]) : 3311;
		Communicator communicator = new Communicator();
		DatagramSocket udp = new DatagramSocket(udpPort);
		new Thread(() -> communicator.receiveDatagrams(udp)).start();
		ServerSocket server = new ServerSocket(tcpPort);
		System.out.println("Communicator stand-in on TCP " + tcpPort + ", UDP " + udpPort);
		while (true)
		{
			Socket socket = server.accept();
			new Thread(() -> communicator.serve(socket)).start();
		}
	}

	void receiveDatagrams(DatagramSocket udp)
	{
		byte[] buffer = new byte[65536];
		while (true)
		{
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try
			{
				udp.receive(packet);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return;
			}
			execute(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim(), null);
		}
	}

	void serve(Socket socket)
	{
		PrintWriter out = null;
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null)
			{
				execute(line, out);
			}
		}
		catch (IOException e)
		{
			System.out.println("Connection lost: " + e.getMessage());
		}
		synchronized (this)
		{
			PrintWriter owner = out;
			templates.removeIf(t -> t.owner == owner);
		}
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs one command; owner is the connection it came on, null for a datagram.
	 */
	synchronized void execute(String command, PrintWriter owner)
	{
		System.out.println(command);
		String[] words = command.split(" ", 3);
		if (words[0].equals("UPDATE") && words.length >= 2)
		{
			variables.put(words[1], words.length > 2 ? words[2] : "");
			for (Template t : templates)
			{
				if (t.triggers.contains(words[1]))
				{
					send(t);
				}
			}
		}
		else if (words[0].equals("REMOVE") && words.length >= 2)
		{
			variables.remove(words[1]);
		}
		else if (command.startsWith("ADD TEMPLATE ") && owner != null)
		{
			String rest = command.substring("ADD TEMPLATE ".length());
			Template t = new Template();
			t.owner = owner;
			t.diff = rest.startsWith("DIFF ");
			if (t.diff)
			{
				rest = rest.substring("DIFF ".length());
			}
			int space = rest.indexOf(' ');
			t.triggers = Arrays.asList((space < 0 ? rest : rest.substring(0, space)).split(","));
			t.text = space < 0 ? "" : rest.substring(space + 1);
			templates.add(t);
		}
		else
		{
			System.out.println("Unknown command: " + command);
		}
	}

	void send(Template t)
	{
		StringBuilder line = new StringBuilder();
		int from = 0;
		int start, end;
		while ((start = t.text.indexOf("<%=", from)) >= 0 && (end = t.text.indexOf("%>", start)) >= 0)
		{
			line.append(t.text, from, start);
			line.append(variables.getOrDefault(t.text.substring(start + 3, end), ""));
			from = end + 2;
		}
		line.append(t.text.substring(from));
		String rendered = line.toString();
		if (t.diff && rendered.equals(t.lastSent))
		{
			return;
		}
		t.lastSent = rendered;
		t.owner.println(rendered);
		t.owner.flush();
	}
}
