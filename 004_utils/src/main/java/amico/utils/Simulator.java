package amico.utils;

import amico.common.CommunicatorTcpInterface;

import java.io.IOException;
import java.net.URL;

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

/**
 * This class simulates an AMiCo enabled application. It is used to emulate the behavior of an 
 * application which does not (yet) support communicating with AMiCo. It reads the simulation.xml and 
 * replays the configured events in order to emulate the behavior of an AMiCo-enabled application. By 
 * default the configured events are replayed only once, if the attribute loop is set to "yes" then
 * they are replayed in an endless loop.
 */
public class Simulator {
	protected String communicatorHost = "localhost";
	protected int communicatorPort = 3320;
	protected boolean loop = false;

	protected CommunicatorTcpInterface communicatorTcpInterface;

	/**
	 * The first argument, if given, must be a URL, not a plain path, since it is opened via
	 * java.net.URL.
	 */
	public static void main(String[] args){
		if(args.length >= 1){
			new Simulator(args[0]);
		}else{
			new Simulator();
		}
	}

	public Simulator(){
		this("file:conf/simulator/simulation.xml");
	}

	/**
	 * All work, including the replay, runs inside the constructor, so it returns only when the
	 * simulation ends or fails.
	 */
	public Simulator(String configFileName){
		loadSimulation(configFileName);		
	}

	/**
	 * This method expects the URL of an XML configuration file as parameter.
	 * The content of the XML file is loaded and the configured commands are replayed.
	 * @param simulationURL URL of the simulation XML file
	 */
	public void loadSimulation(String simulationURL){
		System.out.println("Loading simulation '"+simulationURL+"'...");
		try {
			DocumentBuilder builder;
			try{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				builder = factory.newDocumentBuilder();
			}catch(Exception e){
				// TODO: proper error handling
				// no parser found
				e.printStackTrace();
				return;
			}
			Document docConfig=builder.parse(new URL(simulationURL).openStream());
			XPath xpath = XPathFactory.newInstance().newXPath();
			String expression;


			// try to read the loop attribute
			expression="/amico-simulation/@loop";
			String str = (String) xpath.evaluate(expression, docConfig, XPathConstants.STRING);
			// Only "yes" in any letter case enables looping; a missing or other value replays the
			// events once.
			loop = str.equalsIgnoreCase("yes");

			// try to read the communicatorHost attribute
			expression="/amico-simulation/communicator/@host";
			str = (String) xpath.evaluate(expression, docConfig, XPathConstants.STRING);
			// A missing host attribute yields an empty string, which overwrites the "localhost"
			// default.
			communicatorHost = str;

			// try to read the communicatorPort attribute (port number of the communicator server instance)
			expression="/amico-simulation/communicator/@port";
			double number = (Double)xpath.evaluate(expression, docConfig, XPathConstants.NUMBER);
			// XPath NUMBER yields NaN when the attribute is missing; the default 3320 then stays.
			communicatorPort = Double.isNaN(number) ? communicatorPort : (int) number;

			// create a connection to the communicator
			communicatorTcpInterface = new CommunicatorTcpInterface(communicatorHost, communicatorPort);


			// read in all commands
			expression="/amico-simulation/command";
			NodeList commands = ((NodeList) xpath.evaluate(expression, docConfig, XPathConstants.NODESET));
			String[][] commandArray = new String[commands.getLength()][];
			int offsetArray[][] = new int[commands.getLength()][];
			int repeatArray[] = new int[commands.getLength()];
			
			for(int i = 0; i < commands.getLength(); i++){
				Node command = commands.item(i);

				// read in all embedded commands
				expression="command";
				// The relative path selects only direct command children, so deeper nesting is not
				// flattened.
				NodeList embeddedCommands = ((NodeList) xpath.evaluate(expression, command, XPathConstants.NODESET));
				
				
				// read repeat attribute
				repeatArray[i] = ((Double)xpath.evaluate("@repeat", command, XPathConstants.NUMBER)).intValue();
				
				
				
				
				// A command with child command elements sends each child's text with its own
				// offset; its own text and offset are then ignored.
				if(embeddedCommands != null && embeddedCommands.getLength() > 0){
					// command contains embedded commands
					
					offsetArray[i] = new int[embeddedCommands.getLength()];
					commandArray[i] = new String[embeddedCommands.getLength()];
					
					// iterate through all embedded commands
					for(int ec = 0; ec < embeddedCommands.getLength(); ec++){						
						Node embeddedCommand = embeddedCommands.item(ec);
						
						// read command string
						String strCommand = (String) xpath.evaluate(".", embeddedCommand, XPathConstants.STRING);
						
						// read timeOffsetMs attribute (a missing one reads as NaN, which gives 0)
						offsetArray[i][ec] = ((Double)xpath.evaluate("@timeOffsetMs", embeddedCommand, XPathConstants.NUMBER)).intValue();
						
						commandArray[i][ec] = strCommand;
					}
					
				}else{
					// command does not contain embedded commands
					
					String strCommand = (String) xpath.evaluate(".", command, XPathConstants.STRING);
					offsetArray[i] = new int[1];
					offsetArray[i][0] = ((Double)xpath.evaluate("@timeOffsetMs", command, XPathConstants.NUMBER)).intValue();
					commandArray[i] = new String[1];
					commandArray[i][0] = strCommand;
				}
			}
			int simulationCount = 1;
			// With looping enabled this never returns, and the constructor, and so main, blocks
			// forever.
			while(true){
				System.out.println("Running simulation "+simulationCount+" ...");
				// run the simulation
				for(int i = 0; i < commandArray.length; i++){
					// A repeat of 0 (absent) or any negative value still plays the group once, so
					// a group never plays zero times.
					int repeat = (repeatArray[i]>0)?(repeatArray[i]):(1);
					for(int r = 0; r < repeat; r++){
						for(int j = 0; j < commandArray[i].length; j++){
							// Offsets are waits before each send, not absolute times; a group with
							// offsets 100 and 200 sends after 100 ms and then after 300 ms in
							// total.
							if(offsetArray[i][j]>0){
								Thread.sleep(offsetArray[i][j]);
							}
							communicatorTcpInterface.send(commandArray[i][j]);
						}
					}
				}
				System.out.println("Simulation "+simulationCount+" finished.");
				if(!loop){
					break;
				}
				simulationCount++;
			}

		} catch (XPathExpressionException xpee){
			// TODO: proper error handling
			xpee.printStackTrace();
		} catch (SAXException sxe){
			// TODO: proper error handling
			sxe.printStackTrace();
		} catch (IOException ioe){
			// TODO: proper error handling
			ioe.printStackTrace();
		} catch (Exception e){
			// TODO: proper error handling
			e.printStackTrace();
		}
	}
}
