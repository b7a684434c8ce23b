/*
 * Timer job that starts a scan on the view unless the view is verifying or restarting. It starts
 * one only when there is no scanner or the scanner reports running.
 */
package app.upload;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask
{
    final UploadTaskView owner;
    
    RefreshTimerTask(UploadTaskView owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        if (owner.verifying) return;
        if (owner.restarting) return;
        if (owner.scanner == null || owner.scanner.isRunning()) {
            owner.startScan();
        }
    }
}
