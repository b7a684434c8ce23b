/*
 * Logon callback for describing a shareable: on success it prints the shareable's details. Both
 * failure callbacks go to ConsoleErrors.exitWithError.
 */
package app.upload;

class ShareDescribeListener implements ConnectionCallback {

	final ServerSession serverSession;

	ShareDescribeListener(ServerSession serverSession) {
		this.serverSession = serverSession;
	}

	@Override
	public void onSuccess() {
		System.out.println("Connected.");
		System.out.println();
		Share shareable = ShareableRemote.resolveShareable(serverSession);
		ShareablePrinter.printShareable(shareable);
	}

	@Override
	public void onFailure(String message, Throwable exn) {
		ConsoleErrors.exitWithError(message, exn);
	}

	@Override
	public void onException(Throwable e) {
		ConsoleErrors.exitWithError("Failed to connect to remote server", e);
	}

}
