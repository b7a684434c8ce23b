package app.upload;

/**
 * Times a storage force: begin()/started() before it, end(nanos)/finished(nanos) after it.
 */
public interface TimingListener {

    void begin();

    void end(long nanos);

    default void started() {
        begin();
    }

    default void finished(long nanos) {
        end(nanos);
    }
}
