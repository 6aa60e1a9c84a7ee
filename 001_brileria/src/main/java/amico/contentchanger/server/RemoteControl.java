package amico.contentchanger.server;

import amico.common.ClientLineProcessingThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * Registers the content templates with the communicator; each line it then receives is a rendered
 * URI, which becomes the current URI and is sent on to the players.
 */
public class RemoteControl extends ClientLineProcessingThread
{
	protected ContentTablePanel contentTablePanel;

	public RemoteControl(ContentTablePanel contentTablePanel, String host, int port) throws Exception
	{
		super(new Socket(host, port));
		this.contentTablePanel = contentTablePanel;
		registerTemplates();
		new Thread(this).start();
	}

	public void processLine(String line, BufferedReader in, PrintWriter out) throws IOException
	{
		line = URLDecoder.decode(line, "UTF-8");
		System.out.println(line);
		Data.currentURL = line;
		Data.sendCommand(line);
	}

	private void registerTemplates()
	{
		for (String[] template : Data.contentTemplates)
		{
			sendResponse("ADD TEMPLATE DIFF " + template[0] + " " + template[1]);
		}
	}

	@Override
	public void reconnect()
	{
		super.reconnect();
		// A new connection has no registration, so the templates are sent again.
		registerTemplates();
	}
}
