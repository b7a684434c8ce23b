/*
 * Logon callback for an UploadJob: failures and exceptions are forwarded to the job's listener
 * notifications, while success needs no action.
 */
package app.upload;

class UploadJobCallback implements ConnectionCallback {
    final UploadJob job;

    UploadJobCallback(UploadJob outer) {
        this.job = outer;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(String message, Throwable error) {
        this.job.notifyFailed(message, error);
    }

    @Override
    public void onException(Throwable error) {
        this.job.notifyError(error);
    }
}
