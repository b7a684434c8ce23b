/*
 * Runs a share transfer through the command line app after filling in a missing include path. A
 * manifest share falls back to the configured download directory, and any share still lacking a
 * path fails with an error.
 */
package app.upload;

import arc.mf.data.mover.cmdline.DataMoverCommandLineApp;

import java.io.File;

/**
 * Runs a transfer through the command line application.
 */
public class CommandLineRunner implements TransferCallback {

	@Override
	public void execute(Share share, ServerSession session, TransferOptions options) {
		try {
			if (options.includes == null) {
				if (share.isManifest ()) {
					File downloadDirectory = DataMoverSettings.getDownloadDir();
					if (downloadDirectory != null) {
                        options.includes = ListUtils.listOfNonNull(new String[] { downloadDirectory.getAbsolutePath () });
					}
				}
				// Still null when the share is not a manifest or no download directory is set, and
				// the message names the target or the source side to match.
				if (options.includes == null) {
					if (share.isManifest ()) {
						throw new Exception ("The target directory must be specified");
					} else {
						throw new Exception ("The source directory or file must be specified");
					}
				}
			}
			DataMoverCommandLineApp.runTransfer(share, session, options);
		} catch (Throwable e) { throw rethrow (e); }
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets any caught Throwable, checked or not, leave execute as it is,
		// without being wrapped.
		throw (T) thrown;
	}

}
