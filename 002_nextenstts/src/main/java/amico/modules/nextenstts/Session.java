package amico.modules.nextenstts;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * A session with a speech server. Each request is a Scheme expression sent as one line; the
 * server answers the requests in order, each with zero or more results (LP, Lisp text, or WV,
 * wave bytes, up to the key) and then OK, or ER for an error.
 */
class Session implements Runnable {

	static final String KEY = "ft_StUfF_key";

	Socket socket;
	InputStream in;
	OutputStream out;

	/** The requests sent and not finished yet, oldest first. */
	LinkedList<Request> pending = new LinkedList<Request>();

	public Session(String host, int port) throws UnknownHostException, IOException {
		socket = new Socket(host, port);
		in = new BufferedInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	/**
	 * Starts reading the server's replies.
	 */
	public void initialise() {
		Thread reader = new Thread(this, "speech server replies");
		reader.setDaemon(true);
		reader.start();
	}

	public synchronized Request request(String command, RequestListener listener) throws IOException {
		Request request = new Request(listener);
		pending.add(request);
		out.write((command + "\n").getBytes("UTF-8"));
		out.flush();
		return request;
	}

	public void run() {
		try {
			String code;
			while ((code = readUpTo("\n")) != null) {
				Request request;
				synchronized (this) {
					request = pending.peek();
				}
				if (request == null) {
					System.out.println("Reply without a request: " + code);
					continue;
				}
				if (code.equals("LP")) {
					request.result(readUpTo(KEY));
				} else if (code.equals("WV")) {
					request.result(readBytesUpTo(KEY));
				} else {
					if (code.equals("ER")) {
						request.error("the server could not run the request");
					}
					synchronized (this) {
						pending.remove();
					}
					request.finish();
				}
			}
		} catch (IOException e) {
			// terminate closes the socket while this reads
			if (!socket.isClosed()) {
				e.printStackTrace(System.out);
			}
		}
	}

	private String readUpTo(String end) throws IOException {
		byte[] data = readBytesUpTo(end);
		return data == null ? null : new String(data, "UTF-8");
	}

	/**
	 * Reads up to the end mark and returns what came before it, or null when the stream ends.
	 */
	private byte[] readBytesUpTo(String end) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] mark = end.getBytes("US-ASCII");
		int matched = 0;
		int b;
		while (matched < mark.length) {
			if ((b = in.read()) < 0) {
				return null;
			}
			data.write(b);
			matched = (b == mark[matched]) ? matched + 1 : (b == mark[0] ? 1 : 0);
		}
		byte[] all = data.toByteArray();
		return Arrays.copyOf(all, all.length - mark.length);
	}

	/**
	 * Closes the session; when wait is true, after the pending requests are finished.
	 */
	public void terminate(boolean wait) throws IOException, InterruptedException {
		if (wait) {
			Request last;
			synchronized (this) {
				last = pending.peekLast();
			}
			// Replies come in order, so the last request finishes after all the others.
			while (last != null && !last.isFinished()) {
				last.waitForUpdate();
			}
		}
		socket.close();
	}
}
