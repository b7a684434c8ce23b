package app.upload;

/** Told of the request and reply XML of each call on a connection. */
public interface MessageListener {

	void requestSent(String xml);

	void responseReceived(String xml);
}
