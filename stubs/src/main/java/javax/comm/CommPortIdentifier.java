/*
 * Stand-in for the javax.comm serial port API, which no registry serves; the RFID reader on the
 * serial line is a device. Each system property javax.comm.port.<NAME>=<host>:<tcp-port> lists
 * one serial port; opening it connects to that address, where the device end plays the reader.
 */
package javax.comm;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class CommPortIdentifier
{
	public static final int PORT_SERIAL = 1;

	static final String PREFIX = "javax.comm.port.";
	static final Set<String> openPorts = new HashSet<>();

	String name;
	String address;

	CommPortIdentifier(String name, String address)
	{
		this.name = name;
		this.address = address;
	}

	public static Enumeration getPortIdentifiers()
	{
		Vector<CommPortIdentifier> ports = new Vector<>();
		for (String key : System.getProperties().stringPropertyNames())
		{
			if (key.startsWith(PREFIX))
			{
				ports.add(new CommPortIdentifier(key.substring(PREFIX.length()), System.getProperty(key)));
			}
		}
		return ports.elements();
	}

	public String getName()
	{
		return name;
	}

	public int getPortType()
	{
		return PORT_SERIAL;
	}

	/**
	 * Connects to the port's address within timeout milliseconds.
	 */
	public SerialPort open(String appName, int timeout) throws PortInUseException
	{
		synchronized (openPorts)
		{
			if (!openPorts.add(name))
			{
				throw new PortInUseException(name + " is in use");
			}
		}
		int colon = address.lastIndexOf(':');
		try
		{
			return new SerialPort(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)), timeout);
		}
		catch (IOException e)
		{
			synchronized (openPorts)
			{
				openPorts.remove(name);
			}
			throw new PortInUseException(name + ": " + e);
		}
	}
}
