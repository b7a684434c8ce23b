/*
 * Initial scan used by upload(). Each change notification is passed to the uploader, which prints
 * the scan summary in verbose mode.
 */
package app.upload;

class UploadScan extends Transfer{
    final TransferOptions settings;
    final Uploader uploader;
    UploadScan(Uploader uploader,long bytesDone,long maxBytes,TransferOptions settings){
        super(bytesDone,maxBytes);
        this.uploader=uploader;
        this.settings=settings;
    }

    @Override
    public void notifyChanged() {
        uploader.reportScanCompletion(this,settings);
    }  
}
