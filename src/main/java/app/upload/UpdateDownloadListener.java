package app.upload;

class UpdateDownloadListener implements CallOptions {
    final String version;

    UpdateDownloadListener(String version) {
        this.version = version;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void onTransfer(int step, long bytes) {
        SoftwareUpdater.notifyFileAdded(this.version, bytes);
    }

    @Override
    public void onStep(int step) {
    }

    @Override
    public void onTotal(long total) {
        SoftwareUpdater.notifyTotalSize(total);
    }
}
