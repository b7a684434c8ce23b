/*
 * Receives the events of an upload job, on top of TransferStateListener. These cover start, cancel
 * and job-level errors, a checksum with total source bytes, and per-entry progress, start, failure
 * and completion, each identified by entry offset and path.
 */
package app.upload;

import arc.mf.data.mover.transfer.operation.UploadCompletionStatus;

public interface UploadListener extends TransferStateListener {

    void onStart(UploadJob job);

    void onError(UploadJob job, Throwable t);

    void onErrorMessage(UploadJob job, String msg, Throwable t);

    void onProgress(UploadJob job, long entryOffset, String path,
            long totalSourceBytes);

    void onEntry(UploadJob job, long entryOffset, String path);

    void onChecksum(UploadJob job, long totalSourceBytes, long checksum);

    void onFailure(UploadJob job, long entryOffset, String path, long size,
            Throwable t);

    void onComplete(UploadJob job, long entryOffset, String path, long size,
            UploadCompletionStatus status);

    void onCancel(UploadJob job);

    void onCancelError(UploadJob job, String msg, Throwable t);
}
