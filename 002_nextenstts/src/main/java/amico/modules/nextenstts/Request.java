package amico.modules.nextenstts;

/**
 * One request to the speech server. It tells its listener of each change of its state.
 */
class Request {

	RequestListener listener;
	boolean running = false;
	boolean finished = false;

	Request(RequestListener listener) {
		this.listener = listener;
	}

	public synchronized boolean isFinished() {
		return finished;
	}

	/**
	 * Blocks until the request's state changes; returns at once when it is finished.
	 */
	public synchronized void waitForUpdate() throws InterruptedException {
		if (!finished) {
			wait();
		}
	}

	private synchronized void update() {
		notifyAll();
	}

	/** The first reply to a request tells that it is running. */
	private void start() {
		if (!running) {
			running = true;
			listener.requestRunning(this);
			update();
		}
	}

	void result(Object result) {
		start();
		listener.requestResult(this, result);
	}

	void error(String reason) {
		start();
		listener.requestError(this, reason);
	}

	/** The listener hears of the end before a waiting thread sees isFinished. */
	void finish() {
		start();
		listener.requestFinished(this);
		synchronized (this) {
			finished = true;
			notifyAll();
		}
	}
}
