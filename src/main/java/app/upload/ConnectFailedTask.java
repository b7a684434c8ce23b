/*
 * Shows a fixed connection-failure message with the given cause in the owning view's error panel.
 */
package app.upload;

class ConnectFailedTask implements Runnable
{
    final Throwable  t;
    final UploadTaskView owner;

    ConnectFailedTask(UploadTaskView owner, Throwable t)
    {
        this.owner = owner;
        this.t = t;
    }

    @Override
    public void run()
    {
        owner.errorPanel.setError("Cannot connect to server", t);
    }
}
