package app.upload;

/** Follows a task that runs on the server (ServiceStatusMonitor polls its status). */
public interface TaskMonitor {
}
