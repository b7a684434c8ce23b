/*
 * Adds the owning job's total byte count to the view's session total, then schedules a view
 * update; any failure is discarded.
 */
package app.upload;

class ByteCountTask implements Runnable
{
    final UploadTaskView owner;

    ByteCountTask(UploadTaskView owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        try {
            owner.sessionBytes += owner.job.countTotalBytes();
            owner.scheduleUpdate();
        } catch(Throwable e) {
            
        }
    }
}
