/*
 * Receives the result of a ServerSession logon for a ShareableDialog. On success it stores the
 * token as the dialog's current logon and dispatches ApplySessionRunnable to describe the
 * shareable. Failures and exceptions reach the dialog's status pane through Platform.runLater,
 * because they touch JavaFX nodes.
 */
package app.upload;

import javafx.application.Platform;

class ConnectCallback implements ConnectionCallback {

    final String token;
    final ServerSession session;
    final ShareableDialog dialog;

    ConnectCallback(ShareableDialog dialog, String token, ServerSession session) {
        this.dialog=dialog;
        this.token=token;
        this.session=session;
    }

    @Override
    public void onSuccess() {
        dialog.currentLogon=token;
        Dispatcher.dispatch(new ApplySessionRunnable(this));
    }

    @Override
    public void onFailure(String message, Throwable thr) {
        Platform.runLater(new ShowConnectErrorRunnable(this, message, thr));
    }

    @Override
    public void onException(Throwable thr) {
        Platform.runLater(new ShowConnectFailureRunnable(this, thr));
    }
}
