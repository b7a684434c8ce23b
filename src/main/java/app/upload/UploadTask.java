/*
 * Uploads one entry of an upload job to the server through the asset.shareable.self.upload
 * services and reports the outcome to the job and its spec. Directories and symlinks are created
 * only when an existence check says they are missing. For a regular file, the code first asks the
 * server how many bytes and what checksum it already holds. It skips the upload when these match
 * the whole local file, and otherwise resumes after the server's bytes or restarts from zero.
 * resumeOffset and checksumState carry an aborted chunk's position and checksum state into the
 * next execute call.
 */
package app.upload;

import arc.exception.AbortedException;
import arc.mf.client.ServerClient;
import arc.mf.client.ServerClient.ExAuthenticationFailure;
import arc.mf.client.ServerClient.ExAuthenticationFailureAttemptsRemain;
import arc.mf.client.ServerClient.ExAuthenticationFailureLocked;
import arc.mf.client.ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired;
import arc.mf.client.ServerClient.ExAuthenticationFailureZeroAttemptsRemain;
import arc.mf.client.ServerClient.ExAuthenticationPasswordExpired;
import arc.mf.client.ServerClient.ExLoginIdentityFailure;
import arc.mf.client.ServerClient.ExNoLicence;
import arc.mf.client.ServerClient.ExNotAuthorized;
import arc.mf.client.ServerClient.ExNotConnected;
import arc.mf.client.ServerClient.ExOutputMismatch;
import arc.mf.client.ServerClient.ExServer;
import arc.mf.client.ServerClient.ExServiceNotFound;
import arc.mf.data.mover.transfer.operation.UploadCompletionStatus;
import arc.streams.StreamCopy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Each instance handles a single entry and can be executed again after an abort, keeping its
 * resume state between runs.
 */
public class UploadTask implements TransferJob {

    private UploadJob job;
    private long taskId;
    /**
     * The local file, directory or symlink being uploaded; its offset is what the job callbacks
     * receive as the entry's position.
     */
    private TransferEntry entry;
    /**
     * When true, the next execute does not query the server size before streaming and starts at
     * byte 0; execute clears it, so a rerun after an abort does query.
     */
    private boolean skipLookup;
    /**
     * File position recorded from the ProgressWriter when a chunk was aborted, or 0 when there is
     * nothing to resume; resumeStream reads and may lower or clear it.
     */
    private long resumeOffset;
    /**
     * StreamMonitor state saved together with resumeOffset, restored by resumeStream so that the
     * bytes before resumeOffset need not be reread for the checksum.
     */
    private int checksumState;

    @Override
    public void execute() throws ServerClient.ExServer, IOException {
        File file = entry.getPath().toFile();
        long size = entry.getSize();
        long length = size;
        // The server path is this text passed through normalizePath before every call.
        String uploadPath = entry.getFileName().toString();

        ServerSession connection = null;
        try {
            connection = job.getServer();

            // Directories report zero bytes of progress and are created only when collectionExists
            // returns false, so a rerun does not create them again.
            if (entry.isDirectory()) {
                job.notifyProgress(entry.getOffset(), file.getAbsolutePath(),
                        0);
                if (!collectionExists(connection, job.getUploadId(),
                        uploadPath)) {
                    createCollection(connection, job.getUploadId(), uploadPath);
                }
                job.getSpec().finishUpload(taskId);
                job.onUploaded(entry.getOffset(), uploadPath,
                        UploadCompletionStatus.OK);
            } else if (entry.isSymlink()) {
                // readSymbolicLink throws an IOException for a path that is not a link; that lands
                // in the Throwable handler below and fails the entry.
                Path link = Files.readSymbolicLink(entry.getPath());
                String linkTarget = link.toString();
                job.notifyProgress(entry.getOffset(), file.getAbsolutePath(),
                        0);
                // A symlink already on the server with the same referent is reported UNCHANGED;
                // otherwise it is created and reported OK, both with a size of 0.
                if (!symlinkExists(connection, job.getUploadId(), uploadPath,
                        linkTarget)) {
                    createSymlink(connection, job.getUploadId(), uploadPath,
                            linkTarget);
                    job.getSpec().finishFile(taskId, entry.getSize(), 0);
                    job.onUploadedWithSize(entry.getOffset(), uploadPath, 0,
                            UploadCompletionStatus.OK);
                } else {
                    job.getSpec().finishSymlink(taskId, entry.getSize(), 0);
                    job.onUploadedWithSize(entry.getOffset(), uploadPath, 0,
                            UploadCompletionStatus.UNCHANGED);
                }
            } else {
                // sm accumulates the checksum of every byte read from the local file, including
                // bytes read only to rebuild the checksum of data the server already holds.
                StreamMonitor sm = new StreamMonitor();
                long offset = 0;
                Long checksum = null;
                ByteRange bs = null;
                // The flag applies to one run only; isUnchanged below still queries the server
                // when bs stays null.
                if (skipLookup) {
                    skipLookup = false;
                } else {
                    // bs.getOffset is the byte count the server already holds, and bs.getLength is
                    // its checksum (null if the reply has none). Example: a 1000-byte file with
                    // 600 bytes on the server gives offset 600 and length 400.
                    bs = fetchEntrySize(connection, uploadPath);
                    offset = bs.getOffset();
                    length -= offset;
                    checksum = bs.getLength();
                }
                // Progress is announced with the remaining length, not the full size.
                job.notifyProgress(entry.getOffset(), file.getAbsolutePath(),
                        length);
                // When the server already holds the whole file with a matching checksum,
                // isUnchanged reports completion itself and nothing is streamed.
                if (!isUnchanged(bs, connection, uploadPath, file)) {
                    FileInputSource fileSource = new FileInputSource(file);
                    try {
                        // On return, the stream is positioned after offset bytes and sm holds the
                        // checksum of those bytes, ready to compare with the server's.
                        InputSource resultStream = resumeStream(
                                entry.getOffset(), fileSource, length, sm,
                                offset, checksum);

                        /*
                         * Checksum of the already uploaded data does not match,
                         * restart from the beginning.
                         */
                        if ((bs != null)
                                && ((bs.getLength() == null)
                                        || (bs.getLength()
                                                .longValue() != sm.getValue()))) {
                            // The retrying source replaces fileSource and is closed in the finally block below.
                            fileSource.close();
                            /*
                             * We previously thought that we were resuming an
                             * upload, but we were wrong. That means we don't
                             * have a valid checksum and incremental byte count.
                             */
                            sm.reset();
                            FileInputSource retryingSource = new FileInputSource(file);
                            fileSource = retryingSource;
                            MonitoredInputStream monitoredStream = new MonitoredInputStream(
                                    retryingSource, sm);
                            resultStream = monitoredStream;

                            // Takes the offset bytes back out of the job totals, since all size
                            // bytes will now be sent; offset 600 gives notifyTotals(entryOffset,
                            // -600).
                            job.notifyTotals(entry.getOffset(), -offset);

                            // With offset 0, uploadEntry sends truncate in both calls, and the
                            // ProgressWriter below counts from the start of the file.
                            offset = 0;
                            length = size;
                            resumeOffset = 0;
                            checksumState = 0;
                        }
                        // Only AbortedException is caught here; any other failure from uploadEntry
                        // propagates to the outer handlers.
                        boolean aborted = false;
                        // The writer starts counting at offset, so getWritten after an abort
                        // is an absolute position in the file.
                        ProgressWriter progressWriter = new ProgressWriter(job,
                                entry.getOffset(), taskId, offset, sm);
                        try {
                            bs = uploadEntry(connection, uploadPath,
                                    resultStream, offset, progressWriter,
                                    file.getAbsolutePath());
                        } catch (AbortedException ex) {
                            aborted = true;
                        }

                        if (aborted) {
                            /* Record the offset for the next resume */
                            this.resumeOffset = progressWriter.getWritten();
                            // Saving the monitor state with the offset lets resumeStream continue
                            // the checksum from resumeOffset on the next run without rereading.
                            this.checksumState = sm.getState();
                            // The task itself is handed back, still holding resumeOffset and
                            // checksumState for a later execute.
                            job.onChunkDone(this, entry.getOffset(),
                                    file.getAbsolutePath());
                        } else {
                            // sm has read the prefix consumed by resumeStream plus every byte
                            // sent, so its value is the checksum of the whole file once the upload
                            // consumed its stream.
                            long checksum2 = sm.getValue();
                            // bs is null when uploadEntry handled an expiry or no-space error
                            // itself. The size and checksum checks and the completion report are
                            // then skipped.
                            if (bs != null) {
                                // The server's final size must equal the size taken from the entry
                                // at the start; for example, size 1000 with 990 on the server
                                // throws here.
                                if (bs.getOffset() != size) {
                                    throw new IOException(
                                            "Upload failure (" + job.describe()
                                                    + "): source length " + size
                                                    + " does not match destination "
                                                    + "size " + bs.getOffset()
                                                    + " when uploading: "
                                                    + file.getAbsolutePath());
                                /*
                                 * The checksum is only verified for non-empty
                                 * data.
                                 */
                                } else if (size > 0) {
                                    Long checksum3 = bs.getLength();
                                    // Both checksums appear in hex in the message; the IOException
                                    // is caught by the Throwable handler below and reported as a
                                    // failed entry.
                                    if (checksum3.longValue() != checksum2) {
                                        throw new IOException(
                                                "Upload failure (" + job.describe()
                                                        + "): source checksum "
                                                        + CrcChecksum
                                                                .toHex(checksum2)
                                                        + " does not match destination "
                                                        + "checksum "
                                                        + CrcChecksum.toHex(
                                                                checksum3)
                                                        + " when uploading: "
                                                        + file.getAbsolutePath());
                                    }
                                }
                                // The spec records size and checksum before the job is told the
                                // entry completed OK.
                                job.getSpec().finishFile(taskId, size, checksum2);
                                job.onUploadedWithSize(entry.getOffset(), uploadPath,
                                        size, UploadCompletionStatus.OK);
                            }
                        }
                    } finally {
                        // Closes whichever source is current: the original one, or the retrying
                        // one after a restart.
                        fileSource.close();
                    }
                }
            }
        } catch (ServerClient.ExServer ex) {
            // A not-available sharing error expires the whole job before the exception goes to the
            // caller; ExServer is the only exception type this handler rethrows.
            if (ex.hasType("arc.mf.modules.sharing.ExNotAvailable")) {
                job.expire();
            }
            throw ex;
        } catch (Throwable t2) {
            // Every other throwable, including the size and checksum IOExceptions above, is
            // recorded as a failure with the current length, logged, and not rethrown, so execute
            // returns normally.
            job.getSpec().failUpload(taskId, length, t2);
            job.onFailed(entry.getOffset(), uploadPath, length, t2);
            DataMoverLog.log(1,
                    "upload failure: " + file.getAbsolutePath(), t2);
        }
    }

    /**
     * Positions inputStream just past skipTo bytes (the server's size) while making sm hold the
     * checksum of those bytes, then returns the rest limited to length bytes. A saved resumeOffset
     * lets it skip bytes whose checksum state was saved instead of rereading them. With skipTo 0,
     * the whole stream is returned unlimited.
     */
    private InputSource resumeStream(long entryOffset, InputSource inputStream,
            long length, StreamMonitor sm, long skipTo, Long checksum2)
            throws IOException {

        if (resumeOffset > 0) {
            sm.setState(checksumState);
            // The server holds fewer bytes than the saved resume point, so the progress for the
            // gap is taken back and the checksum starts over. Example: resumeOffset 800 and skipTo
            // 500 give adjust 300 and notifyTotals(entryOffset, -300).
            if (skipTo < resumeOffset) {
                long adjust = resumeOffset - skipTo;
                job.notifyTotals(entryOffset, -adjust);
                // Undoes the setState above, so the checksum is rebuilt from the first byte of the
                // file.
                sm.setState(0);
                /*
                 * Checksum anything that was previously skipped
                 */
                if (skipTo > 0) {
                    // resumeOffset - adjust equals skipTo, so this reads and checksums exactly the
                    // first skipTo bytes into a discard sink, leaving inputStream positioned at
                    // skipTo.
                    MonitoredInputStream monitoredInputStream = new MonitoredInputStream(
                            inputStream, sm);
                    InputSource duplicateInputStream = new SizedAttachmentStream(
                            monitoredInputStream,
                            resumeOffset - adjust);
                    DiscardStream discard = DiscardStream.DISCARD;
                    StreamCopy.copy(duplicateInputStream, discard);

                    // If the checksum matches the server's, skipTo becomes the new resume point
                    // with its state. If it does not match, resumeOffset stays above skipTo, and
                    // execute, comparing the same values, restarts the upload.
                    if (ObjectUtil.matches(sm.getValue(), checksum2)) {
                        resumeOffset = resumeOffset - adjust;
                        this.checksumState = sm.getState();
                    }
                }
                // With skipTo 0 there is nothing on the server to continue from, so the resume
                // state is cleared and the file is sent from byte 0.
                if (skipTo == 0) {
                    /* Cannot resume upload at that point */
                    resumeOffset = 0;
                    this.checksumState = 0;
                }
            } else {
                // skipTo is at or beyond the saved point, and sm already holds the state for the
                // first resumeOffset bytes, so they are skipped unread. Example: resumeOffset 400
                // and skipTo 600 skip 400 here and read 200 below.
                inputStream.skip(resumeOffset);
            }
        }

        // Every later read, including the gap read below and the upload itself, goes through this
        // wrapper and updates sm.
        MonitoredInputStream monitoredInputStream = new MonitoredInputStream(
                inputStream, sm);
        InputSource resultStream = monitoredInputStream;

        // Reads the bytes between resumeOffset and skipTo only to extend the checksum; with
        // resumeOffset 0 this is the whole prefix the server holds.
        if (skipTo > resumeOffset) {
            /*
             * Checksum and skip the stream up to the start offset
             */
            InputSource duplicateInputStream = new SizedAttachmentStream(
                    resultStream,
                    skipTo - resumeOffset);
            DiscardStream discard = DiscardStream.DISCARD;
            StreamCopy.copy(duplicateInputStream, discard);
        }

        // For skipTo 0 the stream is returned unlimited; otherwise it is capped at length, the
        // bytes left after skipTo.
        if (skipTo == 0) {
            return resultStream;
        }
        /*
         * Limit the remaining stream to the given length.
         */
        return new SizedAttachmentStream(resultStream, length);
    }

    /**
     * Queries the server state of this task's entry under the job's upload id.
     */
    private ByteRange fetchEntrySize(ServerSession server, String uploadPath)
            throws ServerClient.ExAuthenticationFailure,
            ServerClient.ExAuthenticationFailureAttemptsRemain,
            ServerClient.ExAuthenticationFailureLocked,
            ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired,
            ServerClient.ExAuthenticationFailureZeroAttemptsRemain,
            ServerClient.ExAuthenticationPasswordExpired,
            ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence,
            ServerClient.ExNotAuthorized, ServerClient.ExNotConnected,
            ServerClient.ExOutputMismatch, ServerClient.ExServer {
        return queryEntrySize(server, this.job.getUploadId(), uploadPath);
    }

    /**
     * Asks the server how many bytes of an entry it holds and their checksum; static, so callers
     * need no task instance.
     */
    public static ByteRange queryEntrySize(ServerSession server, long uploadId,
            String uploadPath) throws ServerClient.ExAuthenticationFailure,
            ServerClient.ExAuthenticationFailureAttemptsRemain,
            ServerClient.ExAuthenticationFailureLocked,
            ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired,
            ServerClient.ExAuthenticationFailureZeroAttemptsRemain,
            ServerClient.ExAuthenticationPasswordExpired,
            ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence,
            ServerClient.ExNotAuthorized, ServerClient.ExNotConnected,
            ServerClient.ExOutputMismatch, ServerClient.ExServer {
        ServerCall call = server
                .newRequest("asset.shareable.self.upload.entry.size");
        SettingsWriter args = new SettingsWriter();
        args.putLong("upload-id", uploadId);
        args.put("path", normalizePath(uploadPath));
        call.setOptions(args.document());
        XmlElement reply = call.execute();

        // The size element is required, while its csum attribute is optional, so the ByteRange
        // length is null when the server sends no checksum.
        return new ByteRange(reply.getLong("size"),
                reply.getLongOrNull("size/@csum", (Long) null));
    }

    /**
     * A null reply, a reply without exists, or a server without this service all count as missing,
     * after which execute creates the collection.
     */
    private boolean collectionExists(ServerSession server, long uploadId,
            String uploadPath) throws ServerClient.ExAuthenticationFailure,
            ServerClient.ExAuthenticationFailureAttemptsRemain,
            ServerClient.ExAuthenticationFailureLocked,
            ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired,
            ServerClient.ExAuthenticationFailureZeroAttemptsRemain,
            ServerClient.ExAuthenticationPasswordExpired,
            ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence,
            ServerClient.ExNotAuthorized, ServerClient.ExNotConnected,
            ServerClient.ExOutputMismatch, ServerClient.ExServer {
        try {
            ServerCall call = server.newRequest(
                    "asset.shareable.self.upload.collection.exists");
            SettingsWriter args = new SettingsWriter();
            args.putLong("upload-id", uploadId);
            args.put("path", normalizePath(uploadPath));
            call.setOptions(args.document());
            XmlElement reply = call.execute();
            if (reply == null) {
                return false;
            } else {
                return reply.getBoolean("exists", false);
            }
        } catch (ServerClient.ExServiceNotFound e) {
            return false;
        }
    }

    /**
     * Checks for a symlink at the path with this exact referent, with the same fallbacks to false
     * as collectionExists, after which execute creates it.
     */
    private boolean symlinkExists(ServerSession server, long uploadId,
            String uploadPath, String referent)
            throws ServerClient.ExAuthenticationFailure,
            ServerClient.ExAuthenticationFailureAttemptsRemain,
            ServerClient.ExAuthenticationFailureLocked,
            ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired,
            ServerClient.ExAuthenticationFailureZeroAttemptsRemain,
            ServerClient.ExAuthenticationPasswordExpired,
            ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence,
            ServerClient.ExNotAuthorized, ServerClient.ExNotConnected,
            ServerClient.ExOutputMismatch, ServerClient.ExServer {
        try {
            ServerCall call = server.newRequest(
                    "asset.shareable.self.upload.symlink.exists");
            SettingsWriter args = new SettingsWriter();
            args.putLong("upload-id", uploadId);
            args.put("path", normalizePath(uploadPath));
            args.put("referent", referent);
            call.setOptions(args.document());
            XmlElement reply = call.execute();
            if (reply == null) {
                return false;
            } else {
                return reply.getBoolean("exists", false);
            }
        } catch (ServerClient.ExServiceNotFound e) {
            return false;
        }
    }

    /**
     * The reply is ignored; a failure surfaces only as an exception from execute.
     */
    private void createCollection(ServerSession server, long uploadId,
            String uploadPath) throws ServerClient.ExAuthenticationFailure,
            ServerClient.ExAuthenticationFailureAttemptsRemain,
            ServerClient.ExAuthenticationFailureLocked,
            ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired,
            ServerClient.ExAuthenticationFailureZeroAttemptsRemain,
            ServerClient.ExAuthenticationPasswordExpired,
            ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence,
            ServerClient.ExNotAuthorized, ServerClient.ExNotConnected,
            ServerClient.ExOutputMismatch, ServerClient.ExServer {
        ServerCall call = server
                .newRequest("asset.shareable.self.upload.collection.create");
        SettingsWriter args = new SettingsWriter();
        args.putLong("upload-id", uploadId);
        args.put("path", normalizePath(uploadPath));
        call.setOptions(args.document());
        call.execute();
    }

    /**
     * The path is normalized, but referent, the target text read from the local link, is sent
     * unchanged.
     */
    private void createSymlink(ServerSession server, long uploadId,
            String uploadPath, String referent)
            throws ServerClient.ExAuthenticationFailure,
            ServerClient.ExAuthenticationFailureAttemptsRemain,
            ServerClient.ExAuthenticationFailureLocked,
            ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired,
            ServerClient.ExAuthenticationFailureZeroAttemptsRemain,
            ServerClient.ExAuthenticationPasswordExpired,
            ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence,
            ServerClient.ExNotAuthorized, ServerClient.ExNotConnected,
            ServerClient.ExOutputMismatch, ServerClient.ExServer {
        ServerCall call = server
                .newRequest("asset.shareable.self.upload.symlink.create");
        SettingsWriter args = new SettingsWriter();
        args.putLong("upload-id", uploadId);
        args.put("path", normalizePath(uploadPath));
        args.put("referent", referent);
        call.setOptions(args.document());
        call.execute();
    }

    /**
     * Returns true, after reporting the entry as UNCHANGED, only when the server holds exactly the
     * entry's size and its checksum equals a CRC of the whole local file. A partial copy returns
     * false, leaving it to the resume logic.
     */
    private boolean isUnchanged(ByteRange bs, ServerSession server,
            String uploadPath, File file)
            throws ServerClient.ExAuthenticationFailure,
            ServerClient.ExAuthenticationFailureAttemptsRemain,
            ServerClient.ExAuthenticationFailureLocked,
            ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired,
            ServerClient.ExAuthenticationFailureZeroAttemptsRemain,
            ServerClient.ExAuthenticationPasswordExpired,
            ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence,
            ServerClient.ExNotAuthorized, ServerClient.ExNotConnected,
            ServerClient.ExOutputMismatch, ServerClient.ExServer, IOException {
        if (bs == null) {
            bs = fetchEntrySize(server, uploadPath);
        }
        // Zero bytes on the server always leads to an upload, which also covers an empty local
        // file.
        if (bs.getOffset() == 0) {
            return false;
        } else if (bs.getOffset() == this.entry.getSize()) {
            // Reads the entire file to compute its checksum, which happens only when the sizes
            // already match.
            long checksum = CrcChecksum.checksumOfFile(file);
            Long remoteChecksum = bs.getLength();
            // A missing remote checksum never counts as unchanged.
            if ((remoteChecksum != null)
                    && (remoteChecksum.longValue() == checksum)) {
                job.getSpec().finishSymlink(taskId, bs.getOffset(), checksum);
                // Adds the whole size to the job totals, since no bytes will be streamed for this
                // entry.
                job.notifyTotals(this.entry.getOffset(), bs.getOffset());
                job.onUploadedWithSize(this.entry.getOffset(), uploadPath,
                        bs.getOffset(), UploadCompletionStatus.UNCHANGED);
                return true;
            }

        }
        return false;
    }

    /**
     * On Windows, backslashes become forward slashes, so a\b.txt is sent as a/b.txt; other
     * platforms pass the path through unchanged.
     */
    private static String normalizePath(String uploadPath) {
        if (EnvironmentCheck.isWindows()) {
            return uploadPath.replace('\\', '/');
        } else {
            return uploadPath;
        }
    }

    /**
     * Sends a prepare call, then an append. Returns the server's size and checksum after the
     * append, or null when an expiry or no-space error is handled here; a missing reply fails.
     */
    private ByteRange uploadEntry(ServerSession server, String uploadPath,
            InputSource stream, long offset, CallOptions options,
            String fullPath) throws ServerClient.ExAuthenticationFailure,
            ServerClient.ExAuthenticationFailureAttemptsRemain,
            ServerClient.ExAuthenticationFailureLocked,
            ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired,
            ServerClient.ExAuthenticationFailureZeroAttemptsRemain,
            ServerClient.ExAuthenticationPasswordExpired,
            ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence,
            ServerClient.ExNotAuthorized, ServerClient.ExNotConnected,
            ServerClient.ExOutputMismatch, ServerClient.ExServer, IOException {
        // size is the length the stream reports; it is declared to the server in the prepare call.
        try {
            long size = stream.length();
            ServerCall call1 = server
                    .newRequest("asset.shareable.self.upload.entry.prepare");
            SettingsWriter args1 = new SettingsWriter();
            args1.putLong("upload-id", this.job.getUploadId());
            args1.put("path", normalizePath(uploadPath));
            // truncate is sent only for an upload starting at byte 0; a resumed upload omits it.
            if (offset == 0) {
                args1.putFlag("truncate", true);
            }
            args1.putLong("size", size);
            call1.setOptions(args1.document());
            // The same options object goes to both calls; execute passes its ProgressWriter here.
            XmlElement reply1 = call1.execute(options);

            if (reply1 == null) {
                throw new IOException("No reply from the server when uploading: " + fullPath);
            }

            // This local job shadows the field inside the try block, so the try uses this.job for
            // the upload id, while the catch block, outside its scope, reaches the field.
            XmlElement job = reply1.getChild("job");
            ServerCall call2 = server
                    .newRequest("asset.shareable.self.upload.entry.append");
            SettingsWriter args2 = new SettingsWriter();
            args2.putLong("upload-id", this.job.getUploadId());
            if (job == null) {
                // Without a job, the data is appended by path
                args2.put("path", normalizePath(uploadPath));
                if (offset == 0) {
                    args2.putFlag("truncate", true);
                }
                call2.setOptions(args2.document());
                call2.setContent(new ContentItem(null, stream, null));
            } else {
                // Append to the prepared job
                Long jobId = reply1.getLongOrNull("id", (Long) null);
                long seekOffset = reply1.getLong("size");
                // The prepared job's size must equal the offset the client resumes from; offset
                // 600 with a job at 550 throws before any data is sent.
                if (seekOffset != offset) {
                    throw new IOException(
                            "Mismatch in size during append. Expected "
                                    + offset + ", but found: " + seekOffset);
                }

                args2.putLong("id", jobId);
                call2.setOptions(args2.document());
                call2.setContent(ContentFactory.create(job, stream));
            }

            XmlElement reply2 = call2.execute(options);
            if (reply2 == null) {
                throw new IOException("No reply from the server when uploading: " + fullPath);
            }

            // size is required in the reply, while csum may be null; execute compares both with
            // its local values.
            long resultSize = reply2.getLong("size");
            Long checksum = reply2.getLongOrNull("csum", (Long) null);

            return new ByteRange(resultSize, checksum);
        } catch (ServerClient.ExServer ex) {
            if (ex.hasType("arc.mf.modules.sharing.ExNotAvailable")) {
                job.expire();
            } else if (ex.hasType("arc.mf.modules.quota.ExNoSpace")) {
                // The failure is reported with the stream's length rather than the entry size.
                job.getSpec().failUpload(taskId, stream.length(), ex);
                job.onFailed(entry.getOffset(), uploadPath, stream.length(),
                        ex);
                DataMoverLog.log(1,
                        "upload failure: " + (fullPath == null ? uploadPath : fullPath), ex);
            } else {
                throw ex;
            }
            return null;
        }
    }

    @Override
    public void abort() {
        // Cancels the whole job, not only this task.
        job.cancel();
    }

    @Override
    public String toString() {
        // Example: an entry at offset 3 with path a.txt gives "upload: 3: a.txt".
        return "upload: " + entry.getOffset() + ": " + entry.getPath().toString();
    }

    /**
     * resumeOffset and checkumState seed the state that resumeStream reads; with resumeOffset 0,
     * the saved checksum state is never used.
     */
    public UploadTask(UploadJob job, long taskId, TransferEntry target,
            boolean skipLookup, long resumeOffset, int checkumState) {
        this.job = job;
        this.taskId = taskId;
        this.entry = target;
        this.skipLookup = skipLookup;
        this.resumeOffset = resumeOffset;
        this.checksumState = checkumState;
    }
}
