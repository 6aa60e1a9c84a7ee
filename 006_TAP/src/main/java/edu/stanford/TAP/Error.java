/*
 * Sends error messages, with optional exception stack traces, to one shared PrintStream that
 * callers may replace.
 */
package edu.stanford.TAP;

import java.io.PrintStream;

/**
 * This class reports system errors to the console or caller.  Since
 * this class has only static methods, it does not need to be instantiated.
 * 
 */
public class Error
{
  /**
   * Static and shared: replacing it through SetPrintStream redirects the output of every later
   * Report call in the program.
   */
  static PrintStream err = System.err;

  /**
   * Sets the print stream to use to write messages.  The default is System.err.
   * 
   * @param out the PrintStream to send all error messages to.
   */
  public static void SetPrintStream(PrintStream out)
  {
    err = out;
  }

  /** Reports an error message.
	 *
	 * @param msg a String with an error message to report.
	 */
  public static void Report(String msg)
  {
    err.println(msg);
  }

  /** Reports an error message and an exception.
	 *
	 * @param msg a String with an error message to report.
	 * @param ex an Exception, if not null, to include with the error message.
	 */
  public static void Report(String msg, Exception ex)
  {
    err.println(msg);
    // With a null exception only the message line is printed.
    if (ex != null)
      ex.printStackTrace(err);
  }
}
