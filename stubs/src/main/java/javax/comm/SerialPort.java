/*
 * Stand-in for the javax.comm serial port API: a serial port whose streams are those of a TCP
 * connection to the device end. DATA_AVAILABLE events come from a non-daemon thread, as a real
 * port's do, while bytes wait and notifyOnDataAvailable(true) is set.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.TooManyListenersException;

public class SerialPort
{
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int PARITY_NONE = 0;

	Socket socket;
	SerialPortEventListener listener;
	volatile boolean notifyOnData;

	SerialPort(String host, int port, int timeout) throws IOException
	{
		socket = new Socket();
		socket.connect(new InetSocketAddress(host, port), timeout);
	}

	/**
	 * The line settings have no meaning on a TCP connection.
	 */
	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException
	{
	}

	public InputStream getInputStream() throws IOException
	{
		return socket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException
	{
		return socket.getOutputStream();
	}

	public void addEventListener(SerialPortEventListener newListener) throws TooManyListenersException
	{
		if (listener != null)
		{
			throw new TooManyListenersException();
		}
		listener = newListener;
		new Thread(this::deliverEvents, "serial events").start();
	}

	public void notifyOnDataAvailable(boolean enable)
	{
		notifyOnData = enable;
	}

	void deliverEvents()
	{
		try
		{
			while (true)
			{
				if (notifyOnData && socket.getInputStream().available() > 0)
				{
					listener.serialEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE));
				}
				else
				{
					Thread.sleep(20);
				}
			}
		}
		catch (IOException | InterruptedException e)
		{
			e.printStackTrace(System.out);
		}
	}
}
