/*
 * Ping callback for an UploadJob: an unreachable server is reported through the job's fail method,
 * and reachable is ignored.
 */
package app.upload;

class UploadJobLogCallback implements PingCallback {
    final UploadJob job;

    UploadJobLogCallback(UploadJob outer) {
        this.job = outer;
    }

    @Override
    public void onReachable() {
    }

    @Override
    public void onUnreachable(String message, Throwable error) {
        this.job.fail(message, error);
    }
}
