package arc.mf.client;

import java.io.IOException;

/** The connection to a remote server could not be opened. */
public class RemoteServer$ExConnect extends IOException {

	public RemoteServer$ExConnect(String message, Throwable cause) {
		super(message, cause);
	}
}
