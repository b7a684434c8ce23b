package app.upload;

import java.io.IOException;

/**
 * Receives the events of a source scan (ScanEvent) and, from its tree walk, each visited entry.
 */
public interface TaskListener2
{
    void onClear();

    void onTaskStarted(ScanEvent task, String label);

    void onTaskProgress(ScanEvent task, String label, long done, long total);

    void onTaskPaused(ScanEvent task, String label);

    boolean onTaskError(ScanEvent task, String label, IOException t);

    boolean onTaskRetry(ScanEvent task, String label, IOException t);

    void onTaskCompleted(ScanEvent task);

    void onTaskStep(ScanEvent task, String lastStep);

    // The walk callbacks: ScanEvent counts the entries itself, so these only report.

    default void directoryVisited(ScanEvent task, String path)
    {
    }

    default void fileVisited(ScanEvent task, String path, long size, long mtime)
    {
    }

    /**
     * Returns true to stop the walk.
     */
    default boolean fileFailed(ScanEvent task, String path, IOException e)
    {
        return onTaskError(task, path, e);
    }

    default void directoryCompleted(ScanEvent task, String path)
    {
    }

    /**
     * Returns true to stop the walk.
     */
    default boolean directoryFailed(ScanEvent task, String path, IOException e)
    {
        return onTaskError(task, path, e);
    }
}
