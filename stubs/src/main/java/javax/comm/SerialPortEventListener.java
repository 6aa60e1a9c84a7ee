/*
 * Stand-in for the javax.comm serial port API: receives a serial port's events.
 */
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener
{
	void serialEvent(SerialPortEvent event);
}
