package amico.sensors.rfid;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class RFIDReaderTest
{
	private static final String READ_COMMAND = "re064\u0002\u0007\u0004";

	private static String receive(DatagramSocket communicator) throws Exception
	{
		DatagramPacket packet = new DatagramPacket(new byte[256], 256);
		communicator.receive(packet);
		return new String(packet.getData(), 0, packet.getLength());
	}

	private static String read(InputStream in, int length) throws Exception
	{
		byte[] data = in.readNBytes(length);
		return new String(data);
	}

	/**
	 * Starts the reader's main on a port of its own name, with blocks of 4 bytes.
	 */
	private static Thread start(ServerSocket device, DatagramSocket communicator, String port, String start, String end)
		throws Exception
	{
		System.setProperty("javax.comm.port." + port, "localhost:" + device.getLocalPort());
		communicator.setSoTimeout(10000);
		Thread reader = new Thread(() -> {
			try
			{
				RFIDReader.main(new String[] { port, "localhost", "" + communicator.getLocalPort(), "rfid", "4", start, end });
			}
			catch (Exception e) { throw new RuntimeException(e); }
		});
		reader.start();
		return reader;
	}

	@Test
	public void silentReaderSendsEachChangedBlock() throws Exception
	{
		try (ServerSocket device = new ServerSocket(0); DatagramSocket communicator = new DatagramSocket(0))
		{
			Thread reader = start(device, communicator, "COM1", "-1", "-1");
			Socket socket = device.accept();
			assertEquals(READ_COMMAND, read(socket.getInputStream(), 8));
			OutputStream out = socket.getOutputStream();
			reader.join();
			out.write("1234".getBytes());
			out.flush();
			assertEquals("UPDATE rfid 49505152", receive(communicator));
			out.write("12341235".getBytes());
			out.flush();
			assertEquals("UPDATE rfid 49505153", receive(communicator));
		}
	}

	@Test
	public void echoingReaderIsAcknowledgedAndIdIsCut() throws Exception
	{
		try (ServerSocket device = new ServerSocket(0); DatagramSocket communicator = new DatagramSocket(0))
		{
			Thread reader = start(device, communicator, "COM2", "2", "6");
			Socket socket = device.accept();
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			out.write(read(in, 8).getBytes());
			out.flush();
			assertEquals("acknwlge", read(in, 8));
			out.write("acknwlge".getBytes());
			out.flush();
			assertEquals("acknokok", read(in, 8));
			reader.join();
			out.write("1234".getBytes());
			out.flush();
			assertEquals("UPDATE rfid 5051", receive(communicator));
			// small byte values give an id string shorter than the end index
			out.write(new byte[] { 1, 2, 3, 4 });
			out.flush();
			assertEquals("UPDATE rfid 34", receive(communicator));
		}
	}
}
