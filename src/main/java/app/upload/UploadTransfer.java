/*
 * A transfer that reports each status change to the upload panel through onScanUpdate.
 */
package app.upload;

class UploadTransfer extends Transfer
{
    final UploadPanel owner;

    UploadTransfer(UploadPanel owner, long startByte, long endByte)
    {
        super(startByte, endByte);
        this.owner = owner;
    }

    @Override
    public void notifyChanged()
    {
        owner.onScanUpdate(this);
    }
}
