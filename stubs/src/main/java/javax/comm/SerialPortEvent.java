/*
 * Stand-in for the javax.comm serial port API: the event a serial port sends its listener.
 */
package javax.comm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject
{
	public static final int DATA_AVAILABLE = 1;

	int eventType;

	public SerialPortEvent(SerialPort source, int eventType)
	{
		super(source);
		this.eventType = eventType;
	}

	public int getEventType()
	{
		return eventType;
	}
}
