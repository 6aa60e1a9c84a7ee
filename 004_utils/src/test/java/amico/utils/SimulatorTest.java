/*
 * The first test writes a simulation file to a temp file and expects its commands on the socket in
 * document order, with the repeat group's two children sent twice: six lines for four top-level
 * commands. The second test gives a missing file and expects no connection within 300 ms and a
 * FileNotFoundException printed to stderr.
 */
package amico.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;

import org.junit.Test;

public class SimulatorTest
{
	@Test
	public void replaysCommandsInOrderWithRepeatAndEmbeddedCommands() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0))
		{
			File file = File.createTempFile("simulation", ".xml");
			file.deleteOnExit();
			Files.writeString(file.toPath(), "<amico-simulation>"
				+ "<communicator host='localhost' port='" + server.getLocalPort() + "'/>"
				+ "<command timeOffsetMs='10'>UPDATE rfid 4711</command>"
				+ "<command repeat='2'><command>UPDATE a 1</command><command timeOffsetMs='5'>UPDATE b 2</command></command>"
				+ "<command>REMOVE rfid</command>"
				+ "</amico-simulation>");

			new Simulator(file.toURI().toString());

			try (Socket socket = server.accept())
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				// timeOffsetMs does not change the order; repeat='2' gives a 1, b 2, a 1, b 2.
				String[] expected = { "UPDATE rfid 4711", "UPDATE a 1", "UPDATE b 2", "UPDATE a 1", "UPDATE b 2", "REMOVE rfid" };
				for (String line : expected)
				{
					assertEquals(line, in.readLine());
				}
			}
		}
	}

	@Test
	public void unreadableFileSendsNothing() throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try (ServerSocket server = new ServerSocket(0))
		{
			System.setErr(new PrintStream(printed, true));
			new Simulator(new File("no-such-simulation.xml").toURI().toString());
			// If a connection comes within 300 ms, the AssertionError is not caught by the
			// SocketTimeoutException handler and fails the test.
			server.setSoTimeout(300);
			server.accept();
			throw new AssertionError("a connection was made");
		}
		catch (SocketTimeoutException expected)
		{
			assertTrue(printed.toString().contains("FileNotFoundException"));
		}
		finally
		{
			// stderr is restored on every path, including the assertion failure.
			System.setErr(err);
		}
	}
}
