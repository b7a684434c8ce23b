/*
 * Carries a message and its cause so that running the task sets them on the owning view's error
 * panel.
 */
package app.upload;

class ReportErrorTask implements Runnable
{
    final String     message;
    final Throwable  cause;
    final UploadTaskView owner;

    ReportErrorTask(UploadTaskView owner, String message, Throwable cause)
    {
        this.owner = owner;
        this.message = message;
        this.cause = cause;
    }

    @Override
    public void run()
    {
        owner.errorPanel.setError(message, cause);
    }
}
