/*
 * Runs the software upgrade download for the version held by a DownloadVersionHandler, using the
 * record's id and version string.
 */
package app.upload;

class DownloadRunnable implements Runnable {
    final DownloadVersionHandler handler;
    
    DownloadRunnable(DownloadVersionHandler handler) {
        this.handler = handler;
    }
    

    @Override
    public void run() {
        SoftwareUpdater.downloadUpgrade(handler.version.getId(), handler.version.getVersion());
    }

}
