package app.upload;

/**
 * The terms-of-use text of a shareable, as received and as stored in the history.
 */
public class ChunkCodec {

    private final String text;

    public ChunkCodec(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
