/*
 * Writes one server reply's content stream into a local file and records the outcome in a status
 * counter shared with the caller. When the reply passed as error has no error child, its
 * transferring value gives the byte count to copy. The bytes go through a progress-counting
 * stream, and through a verifier when one is set. If the copy is aborted, the file is closed,
 * deleted if the whole session was aborted, and the byte count and verifier state are saved on the
 * session. An error child instead maps known codes to status values.
 */
package app.upload;

import arc.exception.AbortedException;
import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

class DownloadResponseHandler extends GeneratedOutputTarget {

    final AssetDownload session;
    final TransferProgress progress;
    final FileOutputStream outputStream;
    final StreamMonitor verifier;
    final File file;
    final AtomicInteger status;

    DownloadResponseHandler(AssetDownload session, 
            TransferProgress progress,
            FileOutputStream outputStream, 
            StreamMonitor verifier, 
            File file,
            AtomicInteger status) {
        this.session = session;
        this.progress = progress;
        this.outputStream = outputStream;
        this.verifier = verifier;
        this.file = file;
        this.status = status;
    }

    @Override
    protected void writeOutput(XmlElement error, InputSource input) throws IOException {
        XmlElement e = error.element("error");
        if (e == null) {
            // A size of zero or less skips the copy, so nothing is written and status stays as it
            // was.
            long size = error.longValue("transferring");
            if (size > 0) {
                long amountXfed = 0;
                boolean aborted = false;
                CountingOutputStream cos = new CountingOutputStream(progress, outputStream, size, false);
                try {
                    if (verifier == null) {
                        amountXfed = StreamCopy.copy(input, cos);
                    } else {
                        MonitoredInputStream mis = new MonitoredInputStream(input, verifier);
                        amountXfed = StreamCopy.copy(mis, cos);
                    }
                } catch (AbortedException ae) {
                    aborted = true;
                }
                // Status 4 marks an aborted copy, and the method returns without the size check.
                // checksumOffset takes the progress byte count, which may be less than size.
                if (aborted) {
                    outputStream.close();
                    // The partial file is removed only when the session itself reports aborted;
                    // otherwise it stays on disk.
                    if (session.session.isAborted()) {
                        Files.deleteIfExists(file.toPath());
                    }
                    session.checksumOffset = progress.getBytesTransferred();
                    if (verifier != null) {
                        session.checksumType = verifier.getState();
                    }
                    status.set(4);
                    return;
                }
                // A mismatch, for example 500 bytes copied when 1000 were announced, raises an
                // IOException instead of setting a status.
                if (amountXfed != size) {
                    throw new IOException("Expected to transfer " + size + " bytes, but transferred " + amountXfed + " byte(s)");
                }
            }
        } else {
            // The four known codes set status 1, 2, 3 or 5; any other code leaves status
            // unchanged.
            String code = e.value();
            if (code.equals("content-missing")) {
                status.set(1);
            } else if (code.equals("asset-not-found")) {
                status.set(2);
            } else if (code.equals("asset-has-no-content")) {
                status.set(3);
            } else if (code.equals("asset-not-found-skip")) {
                status.set(5);
            }
        }
    }
}
