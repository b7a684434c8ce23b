package app.upload;

class ResumeUploadTask implements Runnable
{
    final UploadTaskView owner;
    
    ResumeUploadTask(UploadTaskView owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        // Puts the button in its resume state, then re-enables it.
        owner.suspendButton.setIndex(1);
        owner.suspendButton.setTooltipText("Resume the upload");
        owner.suspendButton.enable();
    }
}
