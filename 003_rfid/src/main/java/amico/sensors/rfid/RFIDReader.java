/*
 * Bridges a serial RFID reader to a UDP listener. main finds the serial port named on the command
 * line and constructs one reader, whose constructor opens that port at 19200 baud 8N1 and runs a
 * polled handshake before registering for data events. After that, serialEvent turns incoming
 * bytes into a decimal id string and hands each full block to updateCommunicator.
 * updateCommunicator slices the id, sends an UPDATE line over UDP when the id has changed, and
 * clears the block. main sets the static settings and portId, and the instance reads them, so main
 * must run first.
 */
package amico.sensors.rfid;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

// -----------------------------------------------------------------------------------------------------------------------------------------------------

public class RFIDReader implements Runnable, SerialPortEventListener
{
	static CommPortIdentifier portId;
	static Enumeration portList;
	InputStream inputStream;
	OutputStream outputStream;
	SerialPort serialPort;
	Thread readThread;

	public static int STATE_NOT_CONNECTED = 0;
	public static int STATE_SENT_READ_COMMAND = 1;
	public static int STATE_SENT_ACKNOWLEDGE = 2;
	public static int STATE_READY = 3;

	int state = STATE_NOT_CONNECTED;

	static String       serialPortId			= "COM1";
	static String       communicatorHost		= "localhost";
	static int          communicatorUdpPort		= 3311;
	static String       communicatorVariable	= "rfid";
	static int          blockSize				= 16;

	// The bytes of one block (the block size) are appended, each as its decimal value, to a single id string.
	// The start and end bytes select the part of that id string that is sent; -1 leaves that side unbounded.
	static int			startIdByte				= -1;
	static int			endIdByte				= -1;
	/**
	 * Counts the bytes of the current block; updateCommunicator resets it to zero together with
	 * currentId.
	 */
	int					idBytesRead				= 0;
	String				currentId				= "";
	/**
	 * Holds the last id that was sent; a block equal to it is dropped, so repeated reads of one
	 * tag send a single update.
	 */
	String				previousId				= "";

	// -----------------------------------------------------------------------------------------------------------------

	public static void main(String[] args) throws Exception
	{
		portList = CommPortIdentifier.getPortIdentifiers();

		if (args.length >= 1) serialPortId = args[0];
		if (args.length >= 2) communicatorHost = args[1];
		if (args.length >= 3) communicatorUdpPort = Integer.parseInt(args[2]);
		if (args.length >= 4) communicatorVariable = args[3];
		if (args.length >= 5) blockSize = Integer.parseInt(args[4]);
		if (args.length >= 6) startIdByte = Integer.parseInt(args[5]);
		// The else belongs only to this last check, so usage is printed whenever fewer than seven
		// arguments are given, even when some defaults were overridden.
		if (args.length >= 7) endIdByte = Integer.parseInt(args[6]);
		else usage();

		// Only the first serial port with a matching name is used; if none matches, main returns
		// without opening anything.
		while (portList.hasMoreElements())
		{
			portId = (CommPortIdentifier) portList.nextElement();
			if ((portId.getPortType() == CommPortIdentifier.PORT_SERIAL) && portId.getName().equals(serialPortId))
			{
				new RFIDReader();
				break;
			}
		}
	}

	public static void usage()
	{
		System.out.println("You can also use this programm with the following parameters:");
		System.out.println("    java RFIDReader <serial-port-id> <communicator-host> <port> <variable> <id-size> <start-byte> <end-byte>");
		System.out.println("    Example (with default values): java RFIDReader COM1 localhost 3311 rfid 16 -1 -1");
	}

	// -----------------------------------------------------------------------------------------------------------------

	public RFIDReader()
	{
		// Waits up to 2000 ms for the port; if another owner holds it, the constructor returns and
		// no reading starts.
		try { serialPort = (SerialPort) portId.open("RFIDReader", 2000); } catch (PortInUseException e) { e.printStackTrace(System.out); return; }
		try { serialPort.setSerialPortParams(19200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE); } catch (UnsupportedCommOperationException e) { e.printStackTrace(System.out); }

		try
		{
			this.inputStream = serialPort.getInputStream();
			this.outputStream = serialPort.getOutputStream();

			// The handshake runs before the listener is added, so it polls the stream itself and
			// serialEvent does not receive its replies.
			sendReadCommand();
		}
		catch (Exception e) { e.printStackTrace(System.out); }

		try { serialPort.addEventListener(this); } catch (TooManyListenersException e) { e.printStackTrace(System.out); }

		serialPort.notifyOnDataAvailable(true);

		readThread = new Thread(this);
		readThread.start();
	}

	/**
	 * The thread only sleeps for 20 seconds; data handling happens in the serialEvent callbacks.
	 */
	public void run() { try { Thread.sleep(20000); } catch (InterruptedException e) { e.printStackTrace(System.out); } }

	// -----------------------------------------------------------------------------------------------------------------

	private void sendCommand(String command) throws Exception { sendCommand(command.getBytes()); }

	private void sendCommand(byte[] command) throws Exception
	{
		outputStream.write(command);
		outputStream.flush();
	}

	// -----------------------------------------------------------------------------------------------------------------

	public void sendReadCommand() throws Exception
	{
		byte[] readCommand = new byte[8];
		readCommand[0] = 0x72; // r
		readCommand[1] = 0x65; // e
		readCommand[2] = 0x30; // 0
		readCommand[3] = 0x36; // 6
		readCommand[4] = 0x34; // 4
		readCommand[5] = 0x02;
		readCommand[6] = 0x07;
		readCommand[7] = 0x04;

		String strCommand = new String(readCommand);
		String returnedData = "";

		byte[] readBuffer = new byte[256];

		try
		{
			// Resends the command until one reply matches it exactly; returnedData is cleared each
			// round, so the echo must arrive within a single read.
			while (!returnedData.equals(strCommand))
			{
				returnedData = "";

				System.out.println("Sending READ command to RFID Chip...");
				sendCommand(readCommand);
				Thread.sleep(2000);

				if (inputStream.available() > 0)
				{
					// Read the RFID reader's response...
					int numBytes = inputStream.read(readBuffer);
					for (int i = 0; i < numBytes; i++)
					{
						byte b = readBuffer[i];
						returnedData += (char) b;
					}
					System.out.println(returnedData);
				}
				else
				{
					// If no reply arrives after 2 s, the handshake ends here and both acknowledge
					// steps are skipped.
					System.out.println("It seems that RFID Chip already reads data.");
					return;
				}
			}

			System.out.println("Sending ACKNOWLEDGE command to RFID Chip...");
			sendCommand("acknwlge");

			// Wait for RFID chip to response...
			returnedData = "";
			// Bytes accumulate across one-second polls, so the reply may arrive split over several
			// reads; until it arrives, this loop keeps waiting.
			while (!returnedData.contains("acknwlge"))
			{
				Thread.sleep(1000);
				while (inputStream.available() > 0) {
					int numBytes = inputStream.read(readBuffer);
					for (int i = 0; i < numBytes; i++) {
						byte b = readBuffer[i];
						returnedData += (char) b;
					}
				}
				System.out.println(returnedData);
			}

			System.out.println("Sending ACKNOKOK command to RFID Chip...");
			sendCommand("acknokok");

			// Wait for RFID chip to response...
			returnedData = "";
			// The reply to acknokok is drained and printed, but its content is not checked.
			Thread.sleep(1000);
			while (inputStream.available() > 0) {
				int numBytes = inputStream.read(readBuffer);
				for (int i = 0; i < numBytes; i++) {
					byte b = readBuffer[i];
					returnedData += (char) b;
				}
			}
			System.out.println(returnedData);

			System.out.println("Expecting data from RFID chip...");
		}
		catch (Exception e) { e.printStackTrace(System.out); }
	}

	// -----------------------------------------------------------------------------------------------------------------

	public void serialEvent(SerialPortEvent event)
	{
		switch (event.getEventType())
		{
			case SerialPortEvent.DATA_AVAILABLE:

				byte[] readBuffer = new byte[20];

				try
				{
					String data = "";
					while (inputStream.available() > 0)
					{
						int numBytes = inputStream.read(readBuffer);
						for (int i = 0; i < numBytes; i++)
						{
							byte b = readBuffer[i];
							data += (char) b;
							// Concatenating a byte appends its signed decimal value: bytes 0x12,
							// 0x05 and 0x33 give "18551", and a byte above 0x7F adds a minus sign,
							// such as "-85" for 0xAB.
							currentId += b;
							idBytesRead++;

							// Fires once per block, after blockSize bytes; a block may span
							// several events.
							if (idBytesRead >= blockSize)
							{
								updateCommunicator();
							}
						}
					}

					// Checked after the whole drain; these bytes were also counted into the id
					// block, and the handshake then runs inside this callback.
					if (data.contains("resetSP1")) sendReadCommand();

				}
				catch (Exception e) { e.printStackTrace(System.out); }

				break;
		}
	}

	// -----------------------------------------------------------------------------------------------------------------

	public void updateCommunicator()
	{
		if (!previousId.equals(currentId))
		{
			String id;

			// These indices count characters of the decimal id string, not bytes. An index past
			// its end stands for its end, as small byte values give a short id string.
			int start = Math.min(startIdByte, currentId.length());
			int end = Math.min(endIdByte, currentId.length());
			// Example: for id "18551", start 1 and end 3 send "85", while start -1 and end 3 send
			// "185". When both are set, start must not exceed end after clamping, or substring
			// throws.
			if (startIdByte == -1 && endIdByte >= 0) id = currentId.substring(0, end);
			else if (startIdByte >= 0 && endIdByte == -1) id = currentId.substring(start);
			else if (startIdByte >= 0 && endIdByte >= 0) id = currentId.substring(start, end);
			else id = currentId;

			// With the defaults this reads, for example, "UPDATE rfid 18551", and is passed with
			// the host and port to UDPUtils.sendPacket.
			String updateCommand = "UPDATE " + communicatorVariable + " " + id;

			System.out.println(updateCommand);
			UDPUtils.sendPacket(communicatorHost, communicatorUdpPort, updateCommand);

			previousId = currentId;
		}

		// Runs whether or not anything was sent, so the next byte starts a new block.
		idBytesRead = 0;
		currentId = "";
	}

}
