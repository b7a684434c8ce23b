/*
 * Sets the view's rate label to a fixed completion message.
 */
package app.upload;

class TransfersCompletedTask implements Runnable
{
    final UploadTaskView owner;

    TransfersCompletedTask(UploadTaskView owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.rateLabel.setText("Transfers completed");
    }
}
