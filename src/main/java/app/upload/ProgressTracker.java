package app.upload;

/**
 * The stop flag of a source scan: set by cancel, read by the tree walk.
 */
public class ProgressTracker
{
    private volatile boolean stopped = false;

    public void stop()
    {
        stopped = true;
    }

    public boolean isStopped()
    {
        return stopped;
    }

    public boolean isCancelled()
    {
        return stopped;
    }
}
