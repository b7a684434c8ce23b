package app.upload;

import java.io.IOException;

/**
 * Follows a transfer on a connection: stages (1 sending, 2 reading an attachment), the bytes done, and
 * whether to stop.
 */
public interface TransferMonitor {

	boolean isAborted();

	/** A stage starts, with its length in bytes (-1 if unknown). */
	void begin(int stage, long length);

	void end(int stage);

	/** That many more bytes were transferred. */
	void transferred(long bytes) throws IOException;
}
