package amico.modules.nextenstts;

/**
 * Callbacks through which a request reports its progress, results and errors.
 */
interface RequestListener {

	/**
	 * Signals the request is running.
	 */
	public void requestRunning(Request request);

	/**
	 * Delivers a result of the request.
	 */
	public void requestResult(Request request, Object result);

	/**
	 * Signals an error.
	 */
	public void requestError(Request request, String reason);

	/**
	 * Signals the request is finished.
	 */
	public void requestFinished(Request request);
}
