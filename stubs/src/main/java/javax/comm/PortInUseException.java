/*
 * Stand-in for the javax.comm serial port API.
 */
package javax.comm;

public class PortInUseException extends Exception
{
	public PortInUseException(String message)
	{
		super(message);
	}
}
