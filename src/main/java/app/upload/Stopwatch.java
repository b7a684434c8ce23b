/*
 * Measures wall-clock milliseconds between start and stop; the elapsed time is meaningful only
 * after calling both, in that order.
 */
package app.upload;

public class Stopwatch {

    private long startTime;
    private long endTime;

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        endTime = System.currentTimeMillis();
    }

    public long getElapsedTime() {
        return endTime - startTime;
    }
}
