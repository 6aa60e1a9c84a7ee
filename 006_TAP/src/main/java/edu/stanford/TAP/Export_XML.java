/*
 * The common part of the XML exporters: the output stream, the top element that StartSerialize
 * opens, the license as XML comments, and the end that closes the document.
 */
package edu.stanford.TAP;

import java.io.IOException;
import java.io.OutputStream;

abstract public class Export_XML extends Export
{
  OutputStream os = null;
  /**
   * The document's top element; each node written is added to it.
   */
  XML_Branch top = null;

  void printLicense()
  {
    try {
      for (int i = 0; i < license.length; i++)
        os.write(("<!-- " + license[i] + " -->\n").getBytes());
    }
    catch (IOException e) {
      Error.Report("failed to write output file", e);
    }
  }

  /**
   * Closes the top element and returns it.
   */
  public Object EndSerialize()
  {
    try {
      os.write((top.CloseString(0, new StringBuffer()) + "\n").getBytes());
      os.flush();
    }
    catch (IOException e) {
      Error.Report("Failed to write to file", e);
    }
    return top;
  }
}
