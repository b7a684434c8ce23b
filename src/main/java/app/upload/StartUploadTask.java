/*
 * When run, asks the job of the view behind the button handler whether it is finished.
 */
package app.upload;

class StartUploadTask implements Runnable
{
    final ButtonActionHandler owner;
    
    StartUploadTask(ButtonActionHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.owner.job.isFinished();
    }
}
