/*
 * Stand-in for the javax.comm serial port API.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception
{
}
