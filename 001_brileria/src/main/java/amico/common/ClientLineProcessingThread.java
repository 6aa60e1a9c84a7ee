package amico.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * A client that reads lines from a socket and hands each to processLine. When the connection
 * ends, it reconnects to the same host and port and reads on.
 */
public abstract class ClientLineProcessingThread implements Runnable
{
	protected Socket socket;
	protected BufferedReader in;
	protected PrintWriter out;

	public ClientLineProcessingThread(Socket socket) throws IOException
	{
		open(socket);
	}

	private void open(Socket newSocket) throws IOException
	{
		socket = newSocket;
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
	}

	public abstract void processLine(String line, BufferedReader in, PrintWriter out) throws IOException;

	public void run()
	{
		while (true)
		{
			try
			{
				String line;
				while ((line = in.readLine()) != null)
				{
					processLine(line, in, out);
				}
			}
			catch (IOException e)
			{
				System.err.println("Connection lost: " + e.getMessage());
			}
			reconnect();
		}
	}

	/**
	 * Sends one line and flushes it.
	 */
	public void sendResponse(String response)
	{
		out.println(response);
		out.flush();
	}

	/**
	 * Waits a second, then opens a new socket to the same host and port. A failure is printed, and
	 * the next read on the old socket fails and comes back here.
	 */
	public void reconnect()
	{
		try
		{
			socket.close();
			Thread.sleep(1000);
			open(new Socket(socket.getInetAddress(), socket.getPort()));
		}
		catch (IOException | InterruptedException e)
		{
			System.err.println("Reconnect failed: " + e.getMessage());
		}
	}
}
