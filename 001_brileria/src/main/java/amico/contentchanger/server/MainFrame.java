package amico.contentchanger.server;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The application's root panel. The static fields are shared across the class and are set by the
 * constructor.
 */
public class MainFrame extends JPanel
{

	/**
	 * Stays null when the connection to port 3320 fails in the constructor.
	 */
	static RemoteControl remoteControl;
	static RemoteControl tempRemoteControl;
	static ContentTablePanel contentTablePanel;

	public MainFrame()
	{
		// A 1x1 grid lets the single tabbed pane fill the whole panel.
		super(new GridLayout(1, 1));

		JTabbedPane tabbedPane = new JTabbedPane();
		ContentTablePanel contentTable;
		Data dataTable = new Data();

		// Print the current working directory to the standard output.
		java.io.File workingDirectory = new java.io.File(".");
		// The template paths below are relative file URLs, so they resolve against this directory.
		System.out.println(workingDirectory.getAbsolutePath());

		// load the player and content templates from the
		// conf/modules/content-changer directory
		Data.loadPlayerTemplates("file:conf/modules/content-changer/player-templates.xml");
		Data.loadContentTemplates("file:conf/modules/content-changer/content-templates.xml");

		contentTable = new ContentTablePanel(dataTable);
		tabbedPane.addTab("Content Templates", contentTable);
		// Must be assigned before the RemoteControl is created, because that call receives it.
		contentTablePanel = contentTable;

		PlayerTablePanel playerTable = new PlayerTablePanel(dataTable);
		tabbedPane.addTab("Player Templates", playerTable);

		// --------------- [BEGIN] Remote Control Stuff

		try
		{
			// get a socket connection to the server on localhost and port 3320
			remoteControl = new RemoteControl(contentTablePanel, "localhost", 3320);
		}
		catch (Exception e)
		{
			// A failed connection is only printed. The window still opens, without remote control.
			e.printStackTrace();
		}
		// --------------- [END] Remote Control Stuff

		// --------------- [BEGIN] TEST Panel ----------------------

		JComponent panelTest = makeTestPanel();
		tabbedPane.addTab("Test", panelTest);

		// --------------- [END] TEST Panel ----------------------

		// Add the tabbed pane to this panel.
		add(tabbedPane);
	}

	/**
	 * This is a panel for testing the 'send content change command' over the socket
	 */
	protected JComponent makeTestPanel()
	{
		final JPanel panel = new JPanel(false);
		JLabel label = new JLabel("Current URI: ");
		label.setHorizontalAlignment(JLabel.CENTER);
		panel.setLayout(new FlowLayout());
		panel.add(label);

		// Add a text box with the current URL being played
		final JTextField textField = new JTextField(Data.currentURL, 40);
		textField.setEditable(false);
		panel.add(textField);

		// Captured by the listener below as the owner of the input dialog.
		Component parentComponent = this;

		// add a button, that when clicked opens a dialog box for entering a URL
		// then, when it is closed with a value, sends the new URI as a command
		JButton button = new JButton("Change...");
		button.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				String newURL = JOptionPane.showInputDialog(parentComponent, "Enter new URI", Data.currentURL);
				// Null means the dialog was cancelled, so nothing changes and nothing is sent. An
				// empty entry is not null and is sent.
				if (newURL != null)
				{
					Data.currentURL = newURL;
					textField.setText(newURL);
					Data.sendCommand(newURL);
				}

			}
		});
		panel.add(button);

		return panel;
	}

	/** Returns an ImageIcon, or null if the path was invalid. */
	protected static ImageIcon createImageIcon(String path)
	{
		java.net.URL imgURL = MainFrame.class.getResource(path);
		// A path without a leading '/' is resolved relative to this class's package.
		if (imgURL != null)
		{
			return new ImageIcon(imgURL);
		}
		else
		{
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}

	/**
	 * Create the GUI and show it. For thread safety, this method should be
	 * invoked from the event-dispatching thread.
	 */
	private static void createAndShowGUI()
	{
		//Make sure we have nice window decorations.
		JFrame.setDefaultLookAndFeelDecorated(true);

		//Create and set up the window.
		JFrame frame = new JFrame("Content Changer Server");
		// Closing the window ends the whole JVM.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		//Add content to the window.
		JComponent newContentPane = new MainFrame();
		newContentPane.setOpaque(true); //content panes must be opaque
		frame.getContentPane().add(newContentPane, BorderLayout.CENTER);

		//Display the window.
		frame.pack();
		frame.setVisible(true);
	}

	public static void main(String[] args)
	{
		//Schedule a job for the event-dispatching thread:
		//creating and showing this application's GUI.
		SwingUtilities.invokeLater(new Runnable()
		{

			public void run()
			{
				createAndShowGUI();
			}
		});
	}
}
