/*
 * Connects to a host and port given on the command line, reads templates from an XML file and
 * sends each one as an ADD TEMPLATE line. It then announces the ready state and opens a Session to
 * a speech server at localhost:1314. Each non-blank line read from the socket is URL-decoded and
 * spoken through a SayText request. The state is set to talking while a line is spoken and back to
 * ready once its request finishes. When the input ends, the state is removed and the session is
 * terminated.
 */
package amico.modules.nextenstts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NextensTTSModule {

	public static void main(String[] args) throws Exception {
	
		// Arguments are positional: host, port, then the template file URL. Any missing one falls
		// back to its default, and a non-numeric port makes parseInt throw before any connection
		// is made.
		String host = (args.length > 0 ? args[0] : "localhost");
		int port = (args.length > 1 ? Integer.parseInt(args[1]) : 3320);
		String configFileName = (args.length > 2 ? args[2] : "file:conf/modules/nextens-tts/tts-templates.xml");

		System.out.println();
	
		//Connexion client
		Socket socket = new Socket(host, port);
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));

		// Templates are sent before the ready update so the peer holds them before any text
		// arrives. load prints its own failures and returns, so startup continues even if no
		// template was sent.
		load(configFileName, out);
		out.println("UPDATE tts-engine-state ready");
		out.flush();

		Session s;
		String line;
		Request r;

		String festivalServer = "localhost";
		int festivalPort = 1314;
		boolean waitAtEnd = false;
		boolean sync = false;
	
		System.out.println("Server='"+festivalServer+":"+festivalPort+"'");
	
		s = null;
		try {
			s = new Session(festivalServer, festivalPort);
		} catch (UnknownHostException ex) {
			System.out.println("Unknown host '" + ex.getMessage() + "'");
		} catch (IOException ex) {
			System.out.println("Can't connect '" + ex.getMessage() + "'");
		}
		if (s == null) {
			// Without the speech server the module cannot talk: the ready state is withdrawn and
			// the module ends with an error status.
			out.println("REMOVE tts-engine-state");
			out.flush();
			System.exit(1);
		}
		s.initialise();
		System.out.println("Connected");
		
		// One handler is built here and shared by every request in the loop.
		RequestListener handler = new RequestHandler(Thread.currentThread());
		while ((line = in.readLine()) != null) {
			// Blank lines are skipped without any state update.
			if (line.trim().equals("")) {
				continue;
			}
			// Incoming text is URL-encoded, so Hello+world%21 becomes Hello world!. A malformed %
			// sequence throws here and ends main.
			line = URLDecoder.decode(line, "UTF-8");
			System.out.println("Talking: \""+line+"\"");
			out.println("UPDATE tts-engine-state talking");
			out.flush();
			// Escape the text so it stays inside the Scheme string literal
			String escaped = line.replace("\\", "\\\\").replace("\"", "\\\"");
			r = s.request("(SayText \"" + escaped + "\")", handler);
			// The loop blocks until the request is finished, so lines are spoken one at a time and
			// ready is only sent after each one ends.
			while (r.isFinished() == false) {
				r.waitForUpdate();
			}
			out.println("UPDATE tts-engine-state ready");
			out.flush();
		}

		// Reached when the peer closes its stream and readLine returns null.
		out.println("REMOVE tts-engine-state");
		out.flush();
		System.out.println("call terminate");
		s.terminate(waitAtEnd);
		System.exit(0);
	}

	/**
	 * You should have a "/tts-templates/template"
	 * for each template. Have a look at "conf/modules/nextens-tts/tts-templates.xml" for an example
	 * @param fileName The configuration file storing the templates to send
	 * @param out The socket stream where they are send to 
	 */
	public static void load(String fileName, PrintWriter out) {
		try {
			DocumentBuilder builder;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // External entities are disabled so that parsing reads only the template file
                // itself. If the parser rejects any of these settings, loading stops with nothing
                // sent.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setXIncludeAware(false);
                factory.setExpandEntityReferences(false);
                builder = factory.newDocumentBuilder();
            } catch (Exception e) {
            	e.printStackTrace(System.out);
            	return;
            }
            Document docConfig = builder.parse(
                    new URL(fileName).openStream());
            XPath xpath = XPathFactory.newInstance().newXPath();
            String expression = "/tts-templates/template";
            NodeList templates = (NodeList)xpath.evaluate(
                    expression, docConfig, XPathConstants.NODESET);
            // Each template's trigger-variables attribute and its text content are joined into one
            // line. For example, trigger-variables="a b" with text Hi gives ADD TEMPLATE DIFF a b
            // Hi.
            for (int i = 0; i < templates.getLength(); i++) {
                Node templateNode = templates.item(i);
                String triggerVariables = (String)xpath.evaluate(
                        "@trigger-variables", templateNode,
                        XPathConstants.STRING);
                String template = (String)xpath.evaluate(".", templateNode,
                        XPathConstants.STRING);
                out.println("ADD TEMPLATE"
                        + " DIFF " + triggerVariables + " " + template);
                out.flush();
				System.out.println("ADD TEMPLATE"
				        + " DIFF " + triggerVariables + " " + template);
            }
        } catch (XPathExpressionException xpee) {
	        xpee.printStackTrace(System.out);
        } catch (SAXException sxe) {
        	sxe.printStackTrace(System.out);
        } catch (IOException ioe) {
        	ioe.printStackTrace(System.out);
        }

    }
}
