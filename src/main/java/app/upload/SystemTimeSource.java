/*
 * TimeSource backed by the system clock, in milliseconds since the epoch.
 */
package app.upload;

public class SystemTimeSource implements TimeSource {

    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
