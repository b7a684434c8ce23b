/*
 * Clears the view's failure labels, error panel and stored error fields. A watching view then
 * shows a verifying message in its rate label.
 */
package app.upload;

class ResetProgressTask implements Runnable
{
    final UploadTaskView owner;

    ResetProgressTask(UploadTaskView owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.failedSizeLabel.setText("");
        owner.failedCountLabel.setText("");
        owner.errorPanel.clear();
        owner.errorMessage = null;
        owner.lastError = null;
        if (owner.isWatching()) {
            owner.rateLabel.setText("Verifying...");
        }
    }
}
