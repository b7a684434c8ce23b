/*
 * Wraps one piece of upload content: an InputSource plus the MIME type and name it is sent under.
 * The stream's length is recorded when content is set, so hasChangedSize can later tell whether
 * the source changed before sending. rewind and isNotResendable tell a sender whether a retry can
 * reuse the stream. With a null stream the size is 0, the checks return false and the timestamp is
 * null.
 */
package app.upload;

import java.io.IOException;

public class ContentItem {

    private String mimeType;
    private long length;
    private String tag;
    private InputSource stream;
    private long recordedSize;
    private String fullName;

    public ContentItem(String mimeType, InputSource is, String id) throws IOException {
        stream = null;
        length = 0;
        setContent(mimeType, is, id);
    }

    public String getTag() {
        return tag;

    }

    public String getFullName() {
        return fullName;
    }

    /**
     * Takes the text after the last dot of the full name, so "report.pdf" gives "pdf". With no
     * name, no dot or a trailing dot it falls back to the stream's type.
     */
    public String getShortName() {
        if (fullName == null) {
            return getStream().getType();
        }
        int dot = fullName.lastIndexOf('.');
        if (dot == -1) {
            return getStream().getType();
        }
        String sn = fullName.substring(dot + 1);
        if (sn.length() == 0) {
            return getStream().getType();
        }
        return sn;
    }

    public long getSize() {
        if (stream == null) {
            return 0;
        }
        return stream.length();
    }

    public InputSource getStream() {
        return stream;
    }

    /**
     * Any previous stream is closed before it is replaced. The size recorded here is the baseline
     * that hasChangedSize compares against.
     */
    protected void setContent(String mimeType, InputSource is, String id) throws IOException {
        if (stream != null) {
            stream.close();
        }
        tag = mimeType;
        fullName = id;
        stream = is;
        if (is != null) {
            recordedSize = is.currentLength();
        } else {
            recordedSize = 0;
        }
    }

    public long getLength() {
        return length;
    }

    public void closeStream() throws IOException {
        if (stream != null) {
            stream.close();
            // Nulling the field makes a second call do nothing.
            stream = null;
        }
    }

    public boolean isEmpty() throws IOException {
        if (stream == null) {
            return false;
        }
        // Only a source that knows its length and reports 0 counts as empty; a source of unknown
        // length is treated as not empty.
        if (stream.hasLength() && (stream.lengthOrDefault(0) == 0)) {
            return true;
        }
        return false;
    }

    public boolean hasChangedSize() {
        if (stream == null) {
            return false;
        }
        // Compares the live length with the one recorded in setContent, so a file that grew or
        // shrank since then reports true.
        if (stream.currentLength() != recordedSize) {
            return true;
        }
        return false;
    }

    public Long getTimestamp() {
        if (stream == null) {
            return null;
        }
        try {
            // An error reading the modification time is logged and turned into null, the same
            // value returned when there is no stream.
            return stream.lastModified();
        } catch (Throwable e) {
            ErrorLog.log(e);
            return null;
        }
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isCached() {
        if (stream == null) {
            return false;
        }
        return stream.isCached();
    }

    /** The MIME type the item is sent with (the first constructor argument). */
    public String getContentType() {
        return tag;
    }

    /** Moves the stream back to its start for a resend. */
    public void rewind() throws IOException {
        // A stream that is not seekable is left where it is, and isNotResendable lets callers
        // check for that case first.
        if (stream != null && stream.isSeekable()) {
            stream.seek(0);
        }
    }

    public boolean isNotResendable() {
        return stream != null && !stream.isSeekable();
    }

    public void release() throws IOException {
        closeStream();
    }
}
