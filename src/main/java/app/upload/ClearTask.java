/*
 * Cancels the job of the view that owns the given button handler.
 */
package app.upload;

class ClearTask implements Runnable
{
    final ButtonActionHandler owner;
    
    ClearTask(ButtonActionHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.owner.job.cancel();
    }
}
