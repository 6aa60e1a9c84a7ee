/*
 * Does the browser's part for the content changer applet: its parameters come from the arguments
 * (name=value), and showDocument prints the URI and the target frame. Needs a display.
 *   java -cp 001_brileria/target/classes examples/AppletHost.java host=localhost port=3320 url-variable=open-url
 */
import brileria.contentchanger.applet.ContentChangerAppletComm;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

@SuppressWarnings("removal")
public class AppletHost
{
	public static void main(String[] args) throws Exception
	{
		Map<String, String> parameters = new HashMap<>();
		for (String arg : args)
		{
			// Each argument is split at its first '=', so "url-variable=open-url" gives key
			// "url-variable" and value "open-url", and "a=b=c" gives "a" and "b=c"; an argument
			// without '=' makes indexOf return -1 and substring throw, and a repeated name keeps
			// its last value.
			parameters.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		}
		// Serves as both document base and code base in the stub below.
		URL codeBase = new URL("http://localhost/");
		AppletContext context = new AppletContext()
		{
			public void showDocument(URL url, String target)
			{
				System.out.println("showDocument " + url + " " + target);
			}

			public void showDocument(URL url)
			{
				// The one-argument form passes "_self", so every printed line names a target
				// frame.
				showDocument(url, "_self");
			}

			// The rest of the context has no resources: lookups return null or an empty
			// enumeration.
			public AudioClip getAudioClip(URL url) { return null; }
			public Image getImage(URL url) { return null; }
			public Applet getApplet(String name) { return null; }
			public Enumeration<Applet> getApplets() { return new Vector<Applet>().elements(); }
			public void showStatus(String status) { System.out.println(status); }
			public void setStream(String key, InputStream stream) { }
			public InputStream getStream(String key) { return null; }
			public Iterator<String> getStreamKeys() { return new Vector<String>().iterator(); }
		};
		Applet applet = new ContentChangerAppletComm();
		// The stub must be set before init, because Applet.getParameter and getAppletContext reach
		// the map and context through it.
		applet.setStub(new AppletStub()
		{
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return codeBase; }
			public URL getCodeBase() { return codeBase; }
			// An unset parameter yields null.
			public String getParameter(String name) { return parameters.get(name); }
			public AppletContext getAppletContext() { return context; }
			public void appletResize(int width, int height) { }
		});
		applet.init();
		applet.start();
	}
}
