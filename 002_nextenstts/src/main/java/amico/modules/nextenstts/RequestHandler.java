package amico.modules.nextenstts;

/**
 * Reports the results and errors of the requests on standard output.
 */
class RequestHandler implements RequestListener {

	/** The thread that sent the requests and waits for them. */
	Thread waiter;

	public RequestHandler(Thread waiter) {
		this.waiter = waiter;
	}

	public void requestRunning(Request request) {
	}

	public void requestResult(Request request, Object result) {
		if (result instanceof byte[]) {
			System.out.println("Result: " + ((byte[])result).length + " bytes of wave");
		} else {
			System.out.println("Result: " + result);
		}
	}

	public void requestError(Request request, String reason) {
		System.out.println("Error: " + reason);
	}

	public void requestFinished(Request request) {
	}
}
