package app.upload;

import arc.mf.data.mover.transfer.operation.DownloadCompletionStatus;

/**
 * Receives events for a whole asset download and for each chunk within it, on top of the general
 * transfer state events.
 */
public interface DownloadListener extends TransferStateListener {

    /**
     * called when asset download is started
     * 
     * @param task
     */
    public void onStart(AssetDownloadTask task);

    /**
     * called when asset download fails
     * 
     * @param task
     * @param message
     * @param error
     */
    public void onError(AssetDownloadTask task, String message, Throwable error);

    /**
     * called when asset download fails with an unexpected exception
     * 
     * @param task
     * @param error
     */
    public void onException(AssetDownloadTask task, Throwable error);

    /**
     * called when asset download progresses
     * 
     * @param task
     * @param totalBytes
     * @param bytesDone
     */
    public void onProgress(AssetDownloadTask task, long totalBytes, long bytesDone);

    /**
     * called when asset download starts the download of a single chunk of data
     *
     * @param task
     * @param offset
     *         offset in bytes of this chunk within the asset content
     * @param path
     *         path of file to which asset content is being downloaded
     * @param length
     *         length in bytes of this chunk
     */
    public void onChunk(AssetDownloadTask task, long offset, String path, long length);

    /**
     * called when asset download attempts a single chunk of data
     *
     * @param task
     * @param offset
     *         offset in bytes within the client destination file of the chunk
     * @param path
     *         path of file in which chunk will be downloaded
     */
    public void onAttempt(AssetDownloadTask task, long offset, String path);

    /**
     * called when asset download retries a single chunk of data
     *
     * @param task
     * @param offset
     *         offset in bytes within the client destination file of the chunk
     * @param path
     *         path of file in which chunk will be downloaded
     * @param length
     *         length in bytes of chunk
     */
    public void onRetry(AssetDownloadTask task, long offset, String path, long length);

    /**
     * called when asset download skips a single chunk of data, ie it is already downloaded
     *
     * @param task
     * @param offset
     *         offset in bytes within the client destination file of the chunk
     * @param path
     *         path of file in which chunk is already downloaded
     * @param length
     *         length in bytes of chunk
     */
    public void onSkip(AssetDownloadTask task, long offset, String path, long length);

    /**
     * called when asset download completes the download of a single chunk of data,
     * either successfully or with an error
     * 
     * @param task
     * @param offset
     *         offset in bytes of this chunk within the client destination file in which asset content is being downloaded
     * @param path
     *         path of file to which asset content is being downloaded
     * @param length
     *         length in bytes of this chunk
     * @param downloaded
     *         true if the chunk was successfully downloaded
     * @param error
     *         absent if successful otherwise reports the error
     */
    public void onFinish(AssetDownloadTask task, long offset, String path, long length, boolean downloaded, Throwable error);

    /**
     * called when asset download completes
     * 
     * @param task
     * @param start
     * @param name
     * @param total
     * @param status
     */
    public void onComplete(AssetDownloadTask task,long start,String name,long total,DownloadCompletionStatus status);

    /**
     * called when asset download is cancelled
     * 
     * @param task
     */
    public void onCancel(AssetDownloadTask task);

    /**
     * called when asset download detects an invalid or recoverable error
     *
     * @param task
     * @param error
     * @param cause
     */
    public void onWarning(AssetDownloadTask task, String error, Throwable cause);
}
