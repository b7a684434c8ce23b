/*
 * TimerTask that runs the dialog's logon on the Timer's own thread, using the password captured
 * when the task was scheduled.
 */
package app.upload;

import java.util.TimerTask;

public class DelayedLogonTask extends TimerTask {
    
    private String logonValue;
    private ShareableDialog dialog;

    protected DelayedLogonTask(ShareableDialog dialog, String logonValue) {
        this.dialog=dialog;
        this.logonValue=logonValue;
    }

    @Override
    public void run() {
        dialog.logon(logonValue);
    }
}
