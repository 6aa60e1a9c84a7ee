package amico.sensors.rfid;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPUtils
{
	/**
	 * Sends the text as one UDP datagram; a failure is only printed.
	 */
	public static void sendPacket(String host, int port, String text)
	{
		try (DatagramSocket socket = new DatagramSocket())
		{
			byte[] data = text.getBytes();
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
		}
		catch (Exception e) { e.printStackTrace(System.out); }
	}
}
