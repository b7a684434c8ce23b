/*
 * Command-line entry points for a sharing token. The token is parsed into a ServerSession, with a
 * password prompt when the token needs one, and the session is then used to describe the shareable
 * or to run a transfer. transfer logs on with a ShareTransferListener that does the work. It then
 * prints completed, skipped and failed totals and a rate, optionally exports results to CSV, and
 * exits unless keepGoing is set.
 */
package app.upload;

import arc.mf.data.mover.token.ExNotAValidSharingToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

public class ShareableRemote {

	public static ServerSession connectWithToken(String uri)
			throws ExNotAValidSharingToken {
		SharingToken shareUrl = SharingToken.parse(uri);
		return connect(shareUrl);
	}

	public static ServerSession connect(SharingToken shareUrl) {
		String transport = shareUrl.getTransportString();
		String host = shareUrl.getHost();
		int port = shareUrl.getPort();

		System.out.println("Remote: " + transport + "://" + host + ":" + port);

		ServerSession serverSession = new ServerSession(shareUrl);

		if (shareUrl.isPasswordProtected()) {
			String password = null;
			// Loops until a non-empty password is read. End of input gives null, which is sent to
			// exitWithError.
			while (StringUtil.isEmpty(password)) {
				char[] passwordChars = readPassword("Password: ");
				if (passwordChars == null) {
					ConsoleErrors.exitWithError("A password is required for this token.");
				}
				password = new String(passwordChars);
				// The char array is blanked once it has been copied into the String; the String
				// copy remains in memory.
				Arrays.fill(passwordChars, ' ');
			}
			serverSession.setPassword(password);
		}
		return serverSession;
	}

	/**
	 * Reads a password from the console without echo; without a console (input from a pipe) a line
	 * of standard input. Null at the end of input.
	 */
	private static char[] readPassword(String prompt) {
		// System.console() is null when input or output is redirected, so the fallback reads the
		// password as a visible line from standard input.
		if (System.console() != null) {
			return System.console().readPassword("%s", prompt);
		}
		System.out.print(prompt);
		System.out.flush();
		try {
			String line = new BufferedReader(new InputStreamReader(System.in)).readLine();
			return line == null ? null : line.toCharArray();
		} catch (IOException e) {
			return null;
		}
	}

	public static void describeAndExit(ServerSession serverSession) {
		serverSession.logon(serverSession.getPassword(),
				new ShareDescribeListener(serverSession));
		// Exits with status 0 as soon as logon returns.
		System.exit(0);
	}

	public static void transfer(ServerSession serverSession,
			TransferCallback callback, TransferOptions options) {

		String password = serverSession.getPassword();

		Stopwatch stopwatch = new Stopwatch();
		serverSession.logon(password, new ShareTransferListener(options,
				serverSession, stopwatch, callback));
		// The totals come from TransferReports, not from the listener or the callback.
		TransferResult result = TransferReports.totals();

		stopwatch.stop();

		int exitCode = 0;
		System.out.println("\nCompleted:    " + result.completedCount()
				+ ", size: " + SizeFormat.formatBytes(result.completedBytes()) + " ["
				+ result.completedBytes() + " byte(s)]");
		if (result.skippedCount() > 0) {
			System.out.println("Skipped:      " + result.skippedCount()
					+ ", size: " + SizeFormat.formatBytes(result.skippedBytes())
					+ " [" + result.skippedBytes() + " byte(s)]");
		}
		if (result.failedCount() > 0) {
			System.out.println("Failed:       " + result.failedCount()
					+ ", size: " + SizeFormat.formatBytes(result.failedBytes())
					+ " [" + result.failedBytes() + " byte(s)]");
			exitCode = 1;
		}
		System.out.println("Transferred at rate: "
				+ SizeFormat.formatRate(result.completedBytes(),
						stopwatch.getElapsedTime() / 1000 + 1));

		// options.filter serves as the path of the CSV export here.
		if (options.filter != null) {
			int count = TransferReports.exportCsv(options.filter);
			System.out.println("Exported results for " + count
					+ " transfer(s) to: " + options.filter);
		}
		try {
			TransferReports.flushAll();
		} catch (Throwable e) {
			ConsoleErrors.exitWithError("Failed to destroy history", e);
		}

		// Without keepGoing the process exits with 0, or with 1 when any transfer failed; skipped
		// items do not change the code.
		if (!options.keepGoing) {
			System.exit(exitCode);
		}
	}
	
	public static Share resolveShareable(ServerSession serverSession) {
		try {
            XmlElement se = serverSession.newRequest(
                    "asset.shareable.self.describe").execute().element(
                    "shareable");
            if (se == null) {
                ConsoleErrors.exitWithError(
                        "Not a valid shareable");
            }
            Share desc = null;
            // A type of "download", in any letter case, becomes a ShareManifest; every other type
            // is treated as an UploadSpec.
            if (se.value("@type")
                    .equalsIgnoreCase(
                            "download")) {
            	desc =  new ShareManifest(se);
            } else {
            	desc =  new UploadSpec(se);
            }
            return desc;
        } catch (Throwable e) {
            // Any failure, including the request itself, is reported as "Cannot resolve
            // shareable"; the null return is reached only if exitWithError returns.
            ConsoleErrors
                    .exitWithError(
                            "Cannot resolve shareable",
                            e);
            return null;
        }
	}
}
