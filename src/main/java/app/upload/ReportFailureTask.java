/*
 * Holds a failure message and cause and, when run, sets them on the owning view's error panel,
 * just as the error-report task does.
 */
package app.upload;

class ReportFailureTask implements Runnable
{
    final String     message;
    final Throwable  cause;
    final UploadTaskView owner;

    ReportFailureTask(UploadTaskView owner, String message, Throwable cause)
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
