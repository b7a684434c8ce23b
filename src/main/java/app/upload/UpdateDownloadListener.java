/*
 * Download monitor for one update version: each begin step reports its byte count with the
 * version, each transfer report forwards the running total, and it never asks to abort.
 */
package app.upload;

class UpdateDownloadListener implements CallOptions {
    final String version;

    UpdateDownloadListener(String version) {
        this.version = version;
    }

    @Override
    public boolean isAborted() {
        return false;
    }

    @Override
    public void begin(int step, long bytes) {
        SoftwareUpdater.notifyFileAdded(this.version, bytes);
    }

    @Override
    public void end(int step) {
    }

    @Override
    public void transferred(long total) {
        SoftwareUpdater.notifyTotalSize(total);
    }
}
