/*
 * Holds connection options with defaults set in the constructor: not quiet, no user, domain or
 * sink, 24 retries and a poll interval of 1000. Of the other fields, only the sink has a setter.
 */
package app.upload;

public class ConnectionSettings {
	private boolean quiet;
	private String user;
	private String domain;
	private int maxRetries;
	private TransactionListener sink;

	public ConnectionSettings() {
		quiet = false;
		user = null;
		domain = null;
		maxRetries = 24;
		sink = null;
		pollInterval = 1000;
	}

	public TransactionListener getSink() {
		return sink;
	}

	public void setSink(TransactionListener sink) {
		this.sink = sink;
	}

	public ServiceStatusListener getStatusListener() {
		return statusListener;
	}

	public int getPollInterval() {
		return pollInterval;
	}

	public ProgressListener getProgressListener() {
		return progressListener;
	}

	private ServiceStatusListener statusListener;
	private ProgressListener progressListener;
	private int pollInterval;
}
