/*
 * Downloads one shared asset entry to local disk and reports the result to the owning
 * AssetDownloadTask and its DownloadJournal. execute resolves the local path and branches on the
 * entry type. Directories are created, and any non-empty content goes to a file inside them.
 * Symlinks are recreated to point at linkTarget, and every other entry is downloaded.
 * downloadEntry streams server data into a download file, resuming from its current length unless
 * overwriting, then acts on a status code set by the response handler. verifyAndMove checks size
 * and checksum before moving the file to its final path, and computeChecksum primes the checksum
 * with bytes already on disk.
 */
package app.upload;

import arc.mf.client.ServerClient;
import arc.mf.data.mover.transfer.operation.DownloadCompletionStatus;
import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

public class AssetDownload implements TransferJob {
    AssetDownloadTask session;
    private long transactionId;
    private long assetId;
    private String path;
    private long size;
    private Long checksum;
    private String type;
    private boolean overwrite;
    /**
     * Byte position from which the expected checksum covers the data; computeChecksum feeds bytes
     * on disk from here up to the resume point, and TransferProgress receives it too.
     */
    long checksumOffset;
    /**
     * Applied to the StreamMonitor only when a download resumes from a non-zero offset.
     */
    int checksumType;
    private String extension;
    private String linkTarget;
    /**
     * When non-null, the asset id is mapped through this before being sent to the server.
     */
    private LongLookup idMapper;

	public AssetDownload(final AssetDownloadTask session, 
                         final long transactionId,
                         final long assetId,
                         final String path,
                         final String extension,
                         final long size,
                         final Long checksum,
                         final String type,
                         final boolean overwrite,
                         final long checksumOffset,
                         final int checksumType,
                         final LongLookup idMapper,
                         final String linkTarget) {
        super();
        this.session = session;
        this.transactionId = transactionId;
        this.assetId = assetId;
        this.path = path;
        this.size = size;
        this.checksum = checksum;
        this.type = type;
        this.overwrite = overwrite;
        this.checksumOffset = checksumOffset;
        this.checksumType = checksumType;
        this.extension = extension;
        this.linkTarget = linkTarget;
        this.idMapper = idMapper;
	}

	@Override
    public void execute()
            throws ServerClient.ExAuthenticationFailure,                                          // Unable to authenticate given credentials
                   ServerClient.ExAuthenticationFailureAttemptsRemain,                            // Unable to authenticate given credentials - more failures allowed
                   ServerClient.ExAuthenticationFailureLocked,                                    // Authentication failed but authentication authority has locked the account
                   ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired,                  // Authentication failed, additional step is required
                   ServerClient.ExAuthenticationFailureZeroAttemptsRemain,                        // Authentication failed, no further attempts allowed
                   ServerClient.ExAuthenticationPasswordExpired,                                  // User password has expired
                   ServerClient.ExLoginIdentityFailure,
                   ServerClient.ExNoLicence,                                                      // No software licence
                   ServerClient.ExNotAuthorized,                                                  // User not authorized for the requested service
                   ServerClient.ExNotConnected,
                   ServerClient.ExOutputMismatch,
                   ServerClient.ExServer,
                   IOException {                                                                  // A generic IO exception

		try {
			// The data is first written under the download-file name derived from the entry path,
			// and moved to the entry's own path only after it checks out.
			final String requestedPath = DownloadJournal.toDownloadFileName(this.path);
			final String resolvedPath = this.session.resolvePath(requestedPath);
			final File file = new File(resolvedPath);
			// Make sure the parent directory exists.
			final File parentDir = file.getParentFile();
			// mkdirs returns false when the directory already exists, so the exists check keeps
			// that case from being treated as a failure.
			if (!parentDir.mkdirs() && !parentDir.exists()) {
				throw new IOException("Failed to make parent directory: " + parentDir);
			}
			// Without overwrite the download resumes from the bytes already on disk: size 1000
			// with 400 bytes present gives startAt 400 and 600 bytes queued.
			long startAt = 0;
			long assetSize = this.size;
			if (!this.overwrite) {
				startAt = file.length();
				assetSize -= startAt;
			}
			this.session.notifyEntryQueued(this.assetId, this.path, assetSize);
			if (this.type.equals("directory")) {
				// The download-file path for a directory entry is removed before the directory
				// itself is created.
				FileUtils.deleteQuietly(file);
				final File dirFile = new File(this.session.resolvePath(this.path));
				dirFile.mkdirs();
				// A directory of size 0 has no content, so it is journaled with meta and completed
				// at once without any server request.
				if (this.size == 0) {
					this.session.getSpec().completeDownloadWithMeta(transactionId, 0, null);
					this.session.entryCompleted(this.assetId, dirFile.getAbsolutePath(), 0, DownloadCompletionStatus.OK);
				} else {
					// Non-empty directory content is stored in a file inside the directory; its
					// resume offset comes from that file's own download-file length, and meta true
					// selects the directory variants of the journal calls.
					String assetName = "__directory_content__";
					if (this.extension != null) {
						assetName += "." + extension;
					}
					final File targetFile = new File(dirFile, DownloadJournal.toDownloadFileName(assetName));
					downloadEntry(targetFile, this.overwrite ? 0 : targetFile.length(), new File(dirFile, assetName), true);
				}
			} else if(this.type.equals("symlink")) {
				final Path np = Paths.get(this.session.resolvePath(this.path));
				// NOFOLLOW_LINKS detects an existing link even when its target is missing; the old
				// entry must be deleted because createSymbolicLink fails if the path already
				// exists.
				if(Files.exists(np, LinkOption.NOFOLLOW_LINKS)) {
					Files.delete(np);
					Files.createSymbolicLink(np, Paths.get(linkTarget));
				} else {
					Files.createSymbolicLink(np, Paths.get(linkTarget));
				}
				// A symlink carries no data, so the journal records a skip rather than a completed
				// download.
				this.session.getSpec().skipDownload(transactionId, 0, null);
				this.session.entryCompleted(this.assetId, this.session.resolvePath(this.path), 0, DownloadCompletionStatus.OK);
			} else {
				final File targetFile = new File(this.session.resolvePath(this.path));
				// Regular entries are written to the download file from startAt and moved to
				// targetFile once verified.
				downloadEntry(file, startAt, targetFile, false);
			}
		} catch (IOException ex) {
			// The journal is marked failed and the session told of the fatal failure before the
			// exception is rethrown to the caller.
			this.session.getSpec().markFailed(this.transactionId, 0, null);
			this.session.entryFatallyFailed(this.assetId, this.path, this.size, ex);
			throw ex;
		} catch (Throwable t) {
			// Any other Throwable, including the ServerClient exceptions, is only logged here and
			// rethrown; the journal is not updated at this point.
			DataMoverLog.log(1, "download failure: " + path, t);
			throw t;
		}
	}

    /**
     * Fetches the entry's content into file starting at startAt, then finishes according to the
     * status code the response handler leaves in returnStatus; meta picks the directory or file
     * variant of each journal call.
     */
    private void downloadEntry(final File file,
                               final long startAt,
                               final File targetFile,
                               final boolean meta)
             throws ServerClient.ExAuthenticationFailure,                                          // Unable to authenticate given credentials
             ServerClient.ExAuthenticationFailureAttemptsRemain,                            // Unable to authenticate given credentials - more failures allowed
             ServerClient.ExAuthenticationFailureLocked,                                    // Authentication failed but authentication authority has locked the account
             ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired,                  // Authentication failed, additional step is required
             ServerClient.ExAuthenticationFailureZeroAttemptsRemain,                        // Authentication failed, no further attempts allowed
             ServerClient.ExAuthenticationPasswordExpired,                                  // User password has expired
             ServerClient.ExLoginIdentityFailure,
             ServerClient.ExNoLicence,                                                      // No software licence
             ServerClient.ExNotAuthorized,                                                  // User not authorized for the requested service
             ServerClient.ExNotConnected,
             ServerClient.ExOutputMismatch,
             ServerClient.ExServer,
             IOException {

		final DownloadJournal journal = this.session.getSpec();
		// Shared with the DownloadResponseHandler, which stores the outcome code that the switch
		// below reads after the request finishes.
		final AtomicInteger returnStatus = new AtomicInteger(0);
		// Empty entries need no request; completion is recorded in the journal and session before
		// the empty target file is created.
		if (this.size == 0) {
			journal.completeDownload(this.transactionId, this.size, null);
			session.entryCompleted(this.assetId, targetFile.getAbsolutePath(), this.size, DownloadCompletionStatus.OK);
			FileUtils.createEmptyFile(targetFile);
		} else {
			StreamMonitor wm = null;
			// wm is null when no checksum is expected, and then verifyAndMove checks size only.
			wm = computeChecksum(file, startAt);
			// startAt equal to size means every byte is already on disk, so the request is skipped
			// and the file goes straight to verification.
			if (startAt != this.size) {
				// Opened in append mode unless overwriting, so resumed bytes follow the existing
				// data; with overwrite the file is truncated.
				final FileOutputStream os = new FileOutputStream(file, !overwrite);
				try {
					// Cleared once the file is open, so any later call of downloadEntry on this
					// job appends instead of truncating again.
					if (this.overwrite) {
						this.overwrite = false;
					}
					final ServerCall rq = this.session.getSession().newRequest("asset.shareable.self.download.entry.get");
					final SettingsWriter sw = new SettingsWriter("args");
					if(this.idMapper == null) {
						sw.add("id", this.assetId);
					} else {
						sw.add("id", this.idMapper.lookup(this.assetId));
					}
					// An offset is sent only when resuming, asking the server for the bytes after
					// those already on disk.
					if (startAt > 0) {
						sw.add("offset", startAt);
					}
					rq.invoke(sw.document());
					final TransferProgress tracker = new TransferProgress(session, this.assetId, this.path,
						this.transactionId, this.checksumOffset, wm);
					// The handler writes the response into os, feeds wm with the bytes and sets
					// returnStatus.
					final DownloadResponseHandler rh = new DownloadResponseHandler(this, tracker, os, wm, file,
						returnStatus);
					rq.setContext(rh);
					try {
						rq.execute();
					} catch (ServerClient.ExServer ex) {
						// In this case the method returns before the status switch, so nothing is
						// journaled or completed for the entry; the finally block still closes the
						// stream.
						if (ex.hasType("arc.mf.modules.sharing.ExNotAvailable")) {
							// the share is no longer available
							this.session.expire();
							return;
						}
						// Other server errors are journaled and reported here because execute's
						// IOException handler does not catch ExServer.
						journal.markFailed(this.transactionId, size, ex);
						this.session.entryFatallyFailed(this.assetId, path, this.size, ex);
						throw ex;
					} catch (Throwable t) {
						journal.markFailed(this.transactionId, this.size, t);
						session.entryFatallyFailed(this.assetId, this.path, this.size, t);
						throw t;
					}
				} finally {
					// Runs on every path, including the early return and exceptions, so the file
					// is closed before it is measured or moved.
					os.close();
				}
				// the status is set by the response handler
				switch (returnStatus.get()) {
				// All data arrived, so size and checksum are checked before the move.
				case 0:
					verifyAndMove(file, wm, targetFile, journal, meta);
					break;
				// The server reported the content missing; the entry completes with
				// CONTENT_MISSING and the download file is not moved.
				case 1:
					if (meta) {
						journal.markMissingDirectory(this.transactionId, size);
					} else {
						journal.markMissingFile(this.transactionId, size);
					}
					session.entryCompleted(this.assetId, targetFile.getAbsolutePath(), this.size,
							DownloadCompletionStatus.CONTENT_MISSING);
					break;
				// The asset was not found; recorded as not found and completed with
				// ASSET_NOT_FOUND.
				case 2:
					if (meta) {
						journal.markNotFoundDirectory(this.transactionId, size);
					} else {
						journal.markNotFoundFile(this.transactionId, size);
					}
					session.entryCompleted(this.assetId, targetFile.getAbsolutePath(), this.size,
							DownloadCompletionStatus.ASSET_NOT_FOUND);
					break;
				// Whatever was written is still moved to the target path before the entry is
				// recorded as cancelled with NO_CONTENT.
				case 3:
					moveFile(file, targetFile);
					if (meta) {
						journal.markCancelledDirectory(this.transactionId, this.size);
					} else {
						journal.markCancelledFile(this.transactionId, this.size);
					}
					session.entryCompleted(this.assetId, targetFile.getAbsolutePath(), this.size,
							DownloadCompletionStatus.NO_CONTENT);
					break;
				// The job is handed back to the session through onEntryReady, with no journal
				// entry or completion recorded here.
				case 4:
					session.onEntryReady(this, this.assetId, this.path);
					break;
				// The download is announced in the journal rather than completed, and the entry
				// ends as ASSET_NOT_FOUND_SKIP.
				case 5:
					if (meta) {
						journal.announceDownload(this.transactionId, this.path, this.size);
					} else {
						journal.announceDownloadWith(this.transactionId, this.path, this.size, null);
					}
					session.entryCompleted(this.assetId, targetFile.getAbsolutePath(), this.size,
							DownloadCompletionStatus.ASSET_NOT_FOUND_SKIP);
					break;
				}

			} else {
				verifyAndMove(file, wm, targetFile, journal, meta);
			}
		}
	}

    /**
     * Only a file whose length equals size, and whose checksum matches when a monitor exists, is
     * moved and journaled. With size 1000 and 999 bytes on disk, the IOException is thrown before
     * the move and the file stays at its download name.
     */
    private void verifyAndMove(File file, StreamMonitor wm, File targetFile, DownloadJournal journal, boolean meta)
            throws IOException {

    	long fileSize = FileUtils.sizeOf(file);
        if (fileSize != this.size) {
            throw new IOException("Download failure (" + session.describe() + "): size mismatch - expected: "
                    + this.size + ", but downloaded " + fileSize + " for: " + file);
        }

        Long computedChecksum = null;
        if (wm != null) {
            computedChecksum = wm.getValue();
            if (!ObjectUtil.equal(computedChecksum, this.checksum)) {
                throw new IOException("Download failure (" + session.describe() + "): source checksum "
                        + CrcChecksum.toHex(this.checksum) + " does not match destination checksum " + CrcChecksum.toHex(computedChecksum) + " for: " + file);
            }
        }
        // The move comes before the journal update, so a failed move throws and completion is
        // never recorded.
        moveFile(file, targetFile);

		if (meta) {
			journal.completeDownloadWithMeta(this.transactionId, size, computedChecksum);
		} else {
			journal.completeDownload(this.transactionId, size, computedChecksum);
		}
       
        this.session.entryCompleted(this.assetId, targetFile.getAbsolutePath(), this.size, DownloadCompletionStatus.OK);

    }

    /**
     * A false result from FileUtils.move and any Throwable it raises both become an IOException
     * naming both paths.
     */
    private void moveFile(File file, File targetFile) throws IOException {

    	int count = 0;
        boolean result;

    	try {
    	    result = FileUtils.move( file, targetFile);
    	    if (result) {
    	        return;
    	    }           
    	} catch (Throwable ore) {
            throw new IOException( "Cannot move downloaded file part "+file+" to "+targetFile, ore);
        }

        throw new IOException( "Cannot move downloaded file part "+file+" to "+targetFile);
    }
    
    /**
     * Returns null when no checksum is expected, which turns off checksum verification. When
     * resuming, the bytes from checksumOffset up to startAt are read through the monitor so it
     * ends with the value for the whole file. With checksumOffset 0 and startAt 400, 400 bytes are
     * fed; with checksumOffset at or past startAt, none are.
     */
    private StreamMonitor computeChecksum(final File file, final long startAt) throws IOException {
        if (this.checksum == null) {
            return null;
        }
        StreamMonitor wm = new StreamMonitor();
        if (startAt > 0) {
            wm.setChecksumType(this.checksumType);
            // feed the part already on disk, from the checksum offset on, into the checksum
            if (this.checksumOffset < startAt) {
                FileInputSource fis = new FileInputSource(file);
                try {
                    fis.skip(this.checksumOffset);
                    MonitoredInputStream mis = new MonitoredInputStream(fis, wm);
                    long len = startAt - this.checksumOffset;
                    SizedAttachmentStream sas = new SizedAttachmentStream(mis, len);
                    // The copied bytes are discarded; only their effect on the monitor is kept.
                    StreamCopy.copy(sas, DiscardStream.DISCARD);
                } finally {
                    fis.close();
                }
            }
        }
        return wm;
    }

	/**
	 * Abort cancels the whole owning session, not only this entry.
	 */
	@Override
	public void abort() {
		session.cancel();
		
	}

}
