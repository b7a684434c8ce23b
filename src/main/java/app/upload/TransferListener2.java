package app.upload;

import java.util.List;

/**
 * Listen to a transfer.
 * <p>
 * Whenever a transfer event happens, the respective callback method(s) will be called.
 *
 */
public interface TransferListener2 {
	/**
	 * It is called when the transfer starts transferring the data.
	 */
	void start();

	/**
	 * It is called when the transfer has finished.
	 */
	void finish();

	/**
	 * It is called when the transfer has been cancelled.
	 */
	void cancel();

	/**
	 * Set the files that will be transferred.
	 * 
	 * @param files The list of files.
	 */
	void setFiles(List files);

	/**
	 * Adds a file of the given size to the transfer.
	 */
	void addFile(String absPathStr, long size);

	/**
	 * Sets the total size of the transfer.
	 */
	void setTotalSize(long totalSize);

	/**
	 * Update current status. Precisely, it sets the current file that is being transferred.
	 * 
	 * @param current The file that is being transferred.
	 */
	void setCurrent(String current);
	
	/**
	 * The transfer fails for whatever reason.
	 * 
	 * @param reason The reason the transfer failed.
	 */
	void fail(String reason);
}
