/*
 * Transfer direction requested on the command line; ANY satisfies both isDownload and isUpload, so
 * it matches either kind of share.
 */
package arc.mf.data.mover.cmdline;

public enum Mode {
    DOWNLOAD, UPLOAD, ANY;

    public boolean isDownload() {
        switch (this) {
        case DOWNLOAD:
        case ANY:
            return true;
        default:
            return false;
        }
    }

    public boolean isUpload() {
        switch (this) {
        case ANY:
        case UPLOAD:
            return true;
        default:
            return false;
        }
    }

}
