package brileria.contentchanger.applet;

import java.applet.Applet;

/**
 * This is a Java applet that can be embedded in a web page
 * 
 */
public class ContentChangerAppletComm extends Applet
{
	ContentChangerAppletCommRemoteControl remoteControl;

	public void init()
	{
		// Any failure, including a non-numeric "port" or a refused connection, is only printed,
		// and remoteControl stays null.
		try
		{
			// Connect to the server given by the "host" and "port" parameters (by default the
			// code base host and port 3320) and wait there for commands to open a URL
		    String host = getParameter("host") == null ? getCodeBase().getHost() : getParameter("host");
	        int port = getParameter("port") == null ? 3320 : Integer.parseInt(getParameter("port"));
		    String urlVariable = getParameter("url-variable") == null ? "open-url" : getParameter("url-variable");
		    System.out.println(host + ":" + port + " = " + urlVariable);
	        remoteControl = new ContentChangerAppletCommRemoteControl(this, host, port, urlVariable);
	        remoteControl.thread.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
