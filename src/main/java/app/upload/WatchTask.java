/*
 * Timer task run once per watch interval. It creates a new ScanWatcher when none exists or the
 * current one is still running. It then resumes that scan over the current job's files with the
 * saved mode and restrictions, and the scan's callbacks reach the uploader.
 */
package app.upload;

import java.util.TimerTask;

class WatchTask extends TimerTask {
    final Uploader uploader;
    final UploadSpec options;
    final ServerSession session;
    WatchTask(Uploader uploader,UploadSpec options,ServerSession session){
        this.uploader=uploader;
        this.options=options;
        this.session=session;
    }
    @Override
    public void run() {
        if(uploader.scan==null || uploader.scan.isRunning()){
            uploader.scan=new ScanWatcher(this,options.getServer().getUuid(),options.getShareId());
        }
        uploader.scan.resumeAsync(uploader.transfer.getSpec().getMode(),uploader.transfer.getFiles(), uploader.transfer.isResumable(), options.getRestrictions(),true);
    }
    
}
