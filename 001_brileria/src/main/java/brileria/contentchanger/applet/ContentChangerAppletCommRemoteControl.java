package brileria.contentchanger.applet;

import amico.common.ClientLineProcessingThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;

//
// This is for starting the communication with the Content Changer Server 
// and to also add this Applet as a template to the Content Changer.
// Each line received afterwards is taken as a URL that is opened
// in the "presentation" frame of the browser
//

/**
 * 
 * This is a Remote Control enabling listening for commands online and process event
 * It extends ClientLineProcessingThread, a socket processing client 
 *
 */

class ContentChangerAppletCommRemoteControl extends ClientLineProcessingThread
{
	protected ContentChangerAppletComm applet;
	protected Thread thread = new Thread(this);
	/**
	 * Overwritten by both constructors.
	 */
	String urlVariable = "open-url"; // by default
	
	public ContentChangerAppletCommRemoteControl(ContentChangerAppletComm applet, String host, int port, String urlVariable)
			throws Exception
	{
		super(new Socket(host, port));
		this.urlVariable = urlVariable;
		this.applet = applet;
		// Sent right after connecting, so the server knows the template before any command
		// arrives.
		registerTemplate();
	}
	
	public ContentChangerAppletCommRemoteControl(ContentChangerAppletComm applet, int port, String urlVariable)
			throws Exception
	{
		super(new Socket(applet.getCodeBase().getHost(), port));
		this.urlVariable = urlVariable;
		this.applet = applet;
		registerTemplate();
	}
	

	public void processLine(String line, BufferedReader in, PrintWriter out) throws IOException
	{
        line = URLDecoder.decode(line, "UTF-8");
        System.out.println(line);
		URL url = null;
		
		// Try to parse the received URI and if valid, open it
		try
		{
			url = new URL(line);
		}
		catch (MalformedURLException e)
		{
			// The URL was malformed, nothing is opened
			System.err.println("Malformed URL: " + line);
		}
		// Only document URLs are opened, so script URLs are never run in the page.
		if (url != null && "javascript".equalsIgnoreCase(url.getProtocol()))
		{
			// Script URLs are not documents, nothing is opened
			System.err.println("Unsupported URL: " + line);
			url = null;
		}
		if (url != null)
		{
			// Opens the URL in the browser frame named "presentation".
			applet.getAppletContext().showDocument(url, "presentation");
		}
	}

	/**
	 * With "open-url" this sends "ADD TEMPLATE open-url <%=open-url%>".
	 */
	private void registerTemplate()
	{
		// Registers a template named after the URL variable,
		// whose content is that variable
		this.sendResponse("ADD TEMPLATE " + urlVariable  +
				" <%=" + urlVariable +"%>");
	}
	
	@Override
	public void reconnect()
	{
		super.reconnect();
		// A new connection has no registration, so it is sent again after super.reconnect() opens
		// the socket.
		registerTemplate();
	}
	
}
