package amico.common;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * A line connection to the communicator: each command is sent as one line.
 */
public class CommunicatorTcpInterface
{
	protected PrintWriter out;

	public CommunicatorTcpInterface(String host, int port) throws IOException
	{
		out = new PrintWriter(new OutputStreamWriter(new Socket(host, port).getOutputStream()));
	}

	public void send(String command)
	{
		out.println(command);
		out.flush();
	}
}
