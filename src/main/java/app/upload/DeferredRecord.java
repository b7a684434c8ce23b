/*
 * A DIME packet whose record is read from its source only when first needed, by getInputSource or
 * write, not at construction. write streams the record out and then drops the packet it read.
 * release also tells the source to discard the record and forgets the source.
 */
package app.upload;

import arc.message.DimeRecord;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A packet that can be written without storing it in memory
 */
class DeferredRecord extends DataPacket {
    public DeferredRecord(DimeRecordSource source, String mimeType, long length, String id)
            throws IOException {
        super(1, mimeType, null, length, 1);

        this.source = source;
        this.name = id;
    }

    @Override
    public InputSource getInputSource() throws DimeRecord.ExInvalidDIMEFormat,
            IOException {
        if (packet == null)
            packet = source.readRecord();

        return packet.getInputSource();
    }

    @Override
    public void release() throws DimeRecord.ExInvalidDIMEFormat,
            IOException {
        super.release();
        if (source != null) {
            source.discard();
            source = null;
        }
    }

    @Override
    public long write(OutputStream os, CancellationToken c)
            throws DimeRecord.ExInvalidDIMEFormat,
            IOException {
        // Because write clears packet afterwards, a later getInputSource or write calls readRecord
        // on the source again.
        if (packet == null)
            packet = source.readRecord();

        final long result = packet.writeTo(os, c);

        packet = null; // cleanup

        return result;
    }

    private String name;
    private DimeRecordSource source;
    private DataPacket packet;
}
