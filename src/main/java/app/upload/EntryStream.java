/*
 * Streams entry records from a file: the constructor reads the header through ScanEvent and skips
 * to a starting entry, then each next call decodes one record into a TransferEntry, resolving its
 * base path by index into the sources list. Once the end is reached or a read fails, the stream
 * closes itself and later calls return null.
 */
package app.upload;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Reads back the entry list of a ScanEvent, one TransferEntry (numbered from 0) at a time; null marks the end.
 */
public class EntryStream implements EntrySource
{
    private final DataInputStream in;
    private final List sources;
    /**
     * Number of the next entry, counted from the file start, so skipped entries advance it too.
     */
    private long position;
    private boolean ended = false;

    EntryStream(File file, List sources, long first) throws IOException
    {
        this.in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        this.sources = sources;
        try {
            ScanEvent.readHeader(in);
            skip(first);
        } catch (IOException | RuntimeException e) {
            close();
            throw e;
        }
    }

    /**
     * The next entry, or null (and the file closed) at the end.
     */
    @Override
    public synchronized TransferEntry next()
    {
        if (ended) {
            return null;
        }
        try {
            // A missing kind byte is the clean end; an EOF partway through a record is treated as
            // the end as well.
            int kind = in.read();
            if (kind < 0) {
                close();
                return null;
            }
            // Record layout after the kind: int index into sources, boolean then UTF relative path
            // when present, long size, long modification time.
            Path base = Paths.get((String)sources.get(in.readInt()));
            Path rel = in.readBoolean() ? Paths.get(in.readUTF()) : null;
            long size = in.readLong();
            long mtime = in.readLong();
            return new TransferEntry(position++, kind, base, rel, size, mtime);
        } catch (EOFException e) {
            close();
            return null;
        } catch (IOException e) {
            close();
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Passes over the next n entries.
     */
    public synchronized void skip(long n)
    {
        // Stops early at the end, so skipping past the last entry just leaves the stream ended and
        // closed.
        for (long i = 0; i < n && next() != null; i++) {
        }
    }

    public synchronized void close()
    {
        ended = true;
        try {
            in.close();
        } catch (IOException e) {
        }
    }
}
