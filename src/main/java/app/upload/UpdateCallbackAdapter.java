/*
 * Update window whose cancel and download hooks forward directly to a caller-supplied
 * UpdateCallback. UpdateWindow.show creates one on each call.
 */
package app.upload;

class UpdateCallbackAdapter extends UpdateWindow {
    final UpdateCallback callback;

    UpdateCallbackAdapter(UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel() {
        callback.onCancel();
    }

    @Override
    public void onDownload(String version) {
        callback.onDownload(version);
    }

}
