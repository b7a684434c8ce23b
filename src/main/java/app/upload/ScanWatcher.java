/*
 * Watch-mode scan whose callbacks drive re-uploads. Each created scan task triggers a rescan
 * report. If the size limit is not exceeded, this scan is recorded as pending when its totals
 * differ from the history, and the uploader is asked to resume once the server is connected.
 */
package app.upload;

class ScanWatcher extends Transfer {
    final WatchTask parent;
    ScanWatcher(WatchTask parent,long bytesDone,long maxBytes){
        super(bytesDone,maxBytes);
        this.parent=parent;
    }

    @Override
    public void notifyChanged() {
        if(parent.uploader.showWatchDetails){
            parent.uploader.printStatus(getStatus());
        }
    }

    @Override
    public void onTaskCreated(ScanEvent event) {
        parent.uploader.rescan();
        ScanResult2 result = event.getStatus();
        if(!parent.uploader.sizeExceeded){
            if(parent.uploader.hasChanged(result)){
                parent.uploader.setPendingScan(this);
            }
            if(parent.uploader.transfer.getServer().isConnected()){
                parent.uploader.resumeUpload(parent.session);
            }
        }
    }
}
