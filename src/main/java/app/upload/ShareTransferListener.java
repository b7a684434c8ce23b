/*
 * Logon callback that starts a transfer once logon succeeds. It resolves the shareable, reports an
 * error if the shareable is outside its validity window, and prints it in verbose mode. It then
 * starts the timer and runs the transfer handler. Logon failures go to
 * ConsoleErrors.exitWithError.
 */
package app.upload;

class ShareTransferListener implements ConnectionCallback {
	final TransferOptions options;
	final ServerSession session;
	final Stopwatch timer;
	final TransferCallback handler;

	ShareTransferListener(TransferOptions options, ServerSession session,
			Stopwatch timer, TransferCallback handler) {
		this.options = options;
		this.session = session;
		this.timer = timer;
		this.handler = handler;
	}

	@Override
	public void onSuccess() {
		System.out.println();
		System.out.println("Connected.");
		System.out.println();
		if (options.verbose) {
			System.out.println("Resolving shareable..");
		}
		Share share = ShareableRemote.resolveShareable(session);
		// An invalid share is checked for both expiry and not-yet-valid, and each case is reported
		// through exitWithError.
		if (!share.isValid()) {
			if (share.isNotValidTo()) {
				ConsoleErrors.exitWithError("Shareable has expired on "
						+ share.getValidTo());
			}
			if (share.isNotValidFrom()) {
				ConsoleErrors.exitWithError("Shareble will be valid from "
						+ share.getValidFrom());
			}
		}
		if (options.verbose) {
			System.out.println();
			ShareablePrinter.printShareable(share);
			System.out.println();
		}
		// The timer starts only here, so the measured time leaves out connecting and resolving the
		// shareable.
		timer.start();
		handler.execute(share, session, options);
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
