/*
 * Two tests. The first runs the module as a separate JVM on the same class path, with a server
 * socket as its communicator. It checks the registration, the ready–talking–ready states around
 * one spoken line, the RIFF header of the written wave, and the REMOVE line and exit code 0 after
 * input ends. The second talks to the speech server directly through Session and checks the order
 * in which a failing request reports its events.
 */
package amico.modules.nextenstts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Needs `festival --server conf/modules/nextens-tts/festival-server.scm` running on port 1314, as
 * .ci/run starts it: it writes each utterance to the wave file below.
 */
public class NextensTTSModuleTest {

	static final File WAVE = new File("/tmp/nextens-tts-utterance.wav");

	@Test
	public void speaksEachLineBetweenTalkingAndReady() throws Exception {
		// The old wave is deleted so that reading the file later proves this run wrote it.
		WAVE.delete();
		try (ServerSocket communicator = new ServerSocket(0)) {
			Process module = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				NextensTTSModule.class.getName(), "localhost", "" + communicator.getLocalPort())
				.inheritIO().start();
			Socket socket = communicator.accept();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			assertEquals("ADD TEMPLATE DIFF tts-text <%=tts-text%>", in.readLine());
			assertEquals("UPDATE tts-engine-state ready", in.readLine());

			out.println("Hello+world");
			assertEquals("UPDATE tts-engine-state talking", in.readLine());
			assertEquals("UPDATE tts-engine-state ready", in.readLine());
			byte[] wave = Files.readAllBytes(WAVE.toPath());
			assertArrayEquals("RIFF".getBytes(), Arrays.copyOf(wave, 4));

			// Closing the test's output ends the module's input.
			socket.shutdownOutput();
			assertEquals("REMOVE tts-engine-state", in.readLine());
			assertEquals(0, module.waitFor());
		}
	}

	@Test
	public void requestTheServerCannotRunFinishesWithAnError() throws Exception {
		List<String> events = new ArrayList<String>();
		Session session = new Session("localhost", 1314);
		session.initialise();
		// The listener runs on the session's reader thread. finished is set under the request's
		// lock after requestFinished, and isFinished takes that lock, so the list is complete and
		// visible once the loop ends.
		Request request = session.request("(no-such-function)", new RequestListener() {
			public void requestRunning(Request request) { events.add("running"); }
			public void requestResult(Request request, Object result) { events.add("result"); }
			public void requestError(Request request, String reason) { events.add("error"); }
			public void requestFinished(Request request) { events.add("finished"); }
		});
		// waitForUpdate also returns when the request starts running, so the loop waits again
		// until it is finished.
		while (!request.isFinished()) {
			request.waitForUpdate();
		}
		session.terminate(true);
		// error first calls start, which reports running; the later finish finds running already
		// set and adds only finished.
		assertEquals(Arrays.asList("running", "error", "finished"), events);
	}
}
