/*
 * Runs the applet without a browser. One proxy implements AppletStub: it answers getParameter from
 * the map and returns the context for any other call. A second proxy implements AppletContext and
 * records each showDocument call as its URL and target. A server socket on a free port plays the
 * communicator. The test checks three things: the registration line, that of three encoded lines
 * the first one shown is the decoded http URI in the presentation target, and that after the
 * socket is closed the applet connects again and registers again.
 */
package brileria.contentchanger.applet;

import static org.junit.Assert.assertEquals;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The applet API is deprecated for removal, which would otherwise raise warnings.
 */
@SuppressWarnings("removal")
public class ContentChangerAppletCommTest
{
	@Test
	public void opensEachUriItIsSentAndRegistersAgainAfterReconnect() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0))
		{
			BlockingQueue<String> shown = new LinkedBlockingQueue<>();
			AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AppletContext.class }, (proxy, method, args) -> {
					if (method.getName().equals("showDocument")) shown.add(args[0] + " " + args[1]);
					return null;
				});
			Map<String, String> parameters = Map.of("host", "localhost", "port", "" + server.getLocalPort(), "url-variable", "page");
			ContentChangerAppletComm applet = new ContentChangerAppletComm();
			applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AppletStub.class }, (proxy, method, args) ->
					method.getName().equals("getParameter") ? parameters.get(args[0]) : context));
			applet.init();

			Socket socket = server.accept();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			assertEquals("ADD TEMPLATE page <%=page%>", in.readLine());
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			out.println("not+a+uri");
			out.println("javascript%3Aalert%281%29");
			out.println("http%3A%2F%2Fexample.org%2Fa%3Fb%3Dc");
			// The poll waits at most ten seconds, so an applet that shows nothing fails the test
			// instead of hanging it.
			assertEquals("http://example.org/a?b=c presentation", shown.poll(10, TimeUnit.SECONDS));

			socket.close();
			in = new BufferedReader(new InputStreamReader(server.accept().getInputStream()));
			assertEquals("ADD TEMPLATE page <%=page%>", in.readLine());
		}
	}
}
