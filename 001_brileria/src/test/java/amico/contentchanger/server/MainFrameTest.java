/*
 * Drives the server window through Swing, with a server socket on port 3320 playing the
 * communicator. The class setup opens that socket before the window is built, accepts the window's
 * connection and reads its first line, so each test's readLine sees only the UPDATE lines that the
 * test itself causes. The tests share that one connection and its reader, so each test must read
 * every line it causes. The find helper walks the component tree depth first. The change helper
 * clicks through the Change... dialog from the test thread while the clicks run on the event
 * thread.
 */
package amico.contentchanger.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server window, with a server socket of the test's own on port 3320 as the communicator.
 */
public class MainFrameTest
{
	static ServerSocket server;
	static Socket communicator;
	static BufferedReader in;
	static PrintWriter out;
	static MainFrame frame;

	@BeforeClass
	public static void start() throws Exception
	{
		server = new ServerSocket(3320);
		// The frame is built before accept is called; its connection waits in the server socket's
		// backlog until accept takes it.
		SwingUtilities.invokeAndWait(() -> frame = new MainFrame());
		communicator = server.accept();
		in = new BufferedReader(new InputStreamReader(communicator.getInputStream()));
		out = new PrintWriter(communicator.getOutputStream(), true);
		assertEquals("ADD TEMPLATE DIFF rfid http://localhost/content/<%=rfid%>.html", in.readLine());
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.close();
	}

	static <T extends Component> T find(Container container, Class<T> type, String text)
	{
		for (Component c : container.getComponents())
		{
			// With a null text any component of the type matches; with a text only a JButton with
			// that label matches. The first match in depth-first order wins, so searching for
			// JTextField with null gives the first text field in the window.
			if (type.isInstance(c) && (text == null || (c instanceof JButton && text.equals(((JButton)c).getText()))))
				return type.cast(c);
			if (c instanceof Container)
			{
				T found = find((Container)c, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Presses Change..., then in the dialog enters the URI and presses the given button.
	 */
	static void change(String uri, String buttonText) throws Exception
	{
		JButton change = find(frame, JButton.class, "Change...");
		// invokeLater returns at once, so the test thread is not held if the dialog that the click
		// opens blocks the event thread until it closes.
		SwingUtilities.invokeLater(change::doClick);
		JDialog dialog = null;
		// Polls every 50 ms until some JDialog is showing.
		while (dialog == null)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) dialog = (JDialog)w;
		}
		JDialog shown = dialog;
		SwingUtilities.invokeAndWait(() -> {
			find(shown, JTextField.class, null).setText(uri);
			find(shown, JButton.class, buttonText).doClick();
		});
		while (shown.isShowing()) Thread.sleep(50);
		// lets the button's listener finish its work after the dialog closed
		SwingUtilities.invokeAndWait(() -> {});
	}

	@Test
	public void testTabSendsTheUriToThePlayers() throws Exception
	{
		JTabbedPane tabs = find(frame, JTabbedPane.class, null);
		assertEquals(3, tabs.getTabCount());
		assertEquals("rfid", MainFrame.contentTablePanel.table.getValueAt(0, 0));
		assertEquals("<%=open-url%>", ((TemplateTablePanel)tabs.getComponentAt(1)).table.getValueAt(0, 1));

		// The cancelled URI contains a space; the next line read must belong to the OK case, which
		// shows that Cancel sent nothing.
		change("http://example.org/a b", "Cancel");
		change("http://example.org/x?y=1", "OK");
		assertEquals("http://example.org/x?y=1", find(frame, JTextField.class, null).getText());
		// URLEncoder turns ':' into %3A, '/' into %2F, '?' into %3F and '=' into %3D.
		assertEquals("UPDATE open-url http%3A%2F%2Fexample.org%2Fx%3Fy%3D1", in.readLine());
	}

	@Test
	public void remoteControlPassesTheRenderedUriOn() throws Exception
	{
		out.println("http%3A%2F%2Flocalhost%2Fcontent%2F4711.html");
		assertEquals("UPDATE open-url http%3A%2F%2Flocalhost%2Fcontent%2F4711.html", in.readLine());
		assertEquals("http://localhost/content/4711.html", Data.currentURL);
	}

	@Test
	public void sendCommandWithoutConnectionSendsNothing() throws Exception
	{
		RemoteControl remoteControl = MainFrame.remoteControl;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try
		{
			// With no connection, sendCommand only prints. The finally block restores both stderr
			// and the connection even if the call throws, so the later reads still work.
			MainFrame.remoteControl = null;
			System.setErr(new PrintStream(printed, true));
			Data.sendCommand("http://example.org/lost");
		}
		finally
		{
			System.setErr(err);
			MainFrame.remoteControl = remoteControl;
		}
		assertTrue(printed.toString().contains("was not sent"));
		// Checks that the restored connection sends again and that the lost URI was not queued;
		// "next" has no characters that need encoding.
		Data.sendCommand("next");
		assertEquals("UPDATE open-url next", in.readLine());
	}
}
