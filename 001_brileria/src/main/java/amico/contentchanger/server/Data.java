package amico.contentchanger.server;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The templates that the server knows and the URI the players show. Each template is a pair of
 * its trigger variables and its text.
 */
public class Data
{
	static Vector<String[]> playerTemplates = new Vector<String[]>();
	static Vector<String[]> contentTemplates = new Vector<String[]>();

	static String currentURL = "";

	public static void loadPlayerTemplates(String url)
	{
		load(url, "/player-templates/template", playerTemplates);
	}

	public static void loadContentTemplates(String url)
	{
		load(url, "/content-templates/template", contentTemplates);
	}

	/**
	 * Reads each element that the expression selects into templates; a file that cannot be read
	 * is printed and adds nothing.
	 */
	private static void load(String url, String expression, Vector<String[]> templates)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document docConfig = builder.parse(new URL(url).openStream());
			XPath xpath = XPathFactory.newInstance().newXPath();
			NodeList nodes = (NodeList) xpath.evaluate(expression, docConfig, XPathConstants.NODESET);
			templates.clear();
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Node node = nodes.item(i);
				templates.add(new String[] { xpath.evaluate("@trigger-variables", node), xpath.evaluate(".", node).trim() });
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sends the URI, encoded, to the variable of each player template.
	 */
	public static void sendCommand(String uri)
	{
		if (MainFrame.remoteControl == null)
		{
			System.err.println("No connection to the communicator: '" + uri + "' was not sent");
			return;
		}
		try
		{
			for (String[] template : playerTemplates)
			{
				MainFrame.remoteControl.sendResponse("UPDATE " + template[0] + " " + URLEncoder.encode(uri, "UTF-8"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
