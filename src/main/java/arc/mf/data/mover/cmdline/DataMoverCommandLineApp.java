/*
 * Parses the Data Mover command line and dispatches it. execute builds the argument schema, fills
 * a TransferOptions from switches and options, and handles the info, version and history switches
 * when fewer than two positionals are given. It then initializes settings, picks a token and hands
 * a ShareableRemote session to the transfer. initialize must run before any history or transfer
 * work, because it loads the settings directory, takes the per-directory lock and starts the
 * transfer queue. runTransfer checks the share kind against the requested Mode and calls either
 * the downloader or the uploader.
 */
package arc.mf.data.mover.cmdline;

import app.upload.EnumerationType;
import app.upload.StringType;
import app.upload.VersionInfo;
import app.upload.CliMoverListener;
import app.upload.CommandLineRunner;
import app.upload.EventForwarder;
import app.upload.ShareableRemote;
import app.upload.DictionaryService;
import app.upload.Downloader;
import app.upload.ConsoleErrors;
import app.upload.HistoryCommands;
import app.upload.TransferOptions;
import app.upload.Uploader;
import app.upload.DataMoverSettings;
import app.upload.ServerSession;
import app.upload.SharingToken;
import app.upload.NamedEntry;
import app.upload.ShareManifest;
import app.upload.Share;
import app.upload.SoftwareUpdater;
import app.upload.UploadSpec;
import app.upload.TransferEvents;
import app.upload.TransferQueue;
import arc.mf.data.mover.transfer.DownloadConflictResolution;
import app.upload.ListUtils;
import arc.utils.CommandLineArguments;

import java.util.List;
import java.util.StringTokenizer;

/**
 * Command line application.
 */

public class DataMoverCommandLineApp {

    /**
     * Builds the argument schema: switches are plain flags, options take a value (exists only
     * accepts five words), and two named positionals follow.
     */
    public static CommandLineArguments createArguments() {
        CommandLineArguments args = new CommandLineArguments();
        args.setDescription("Data Mover is a data transfer tool for uploading and/or downloading data from a Mediaflux server using a shareable token.");
        args.addSwitch("upload", "Run an upload in non-GUI mode");
        args.addSwitch("download", "Run a download in non-GUI mode");
        args.addSwitch("follow-symlinks",
                "If uploading, will attempt to resolve symbolic links.");
        args.addHelpSwitch("help", "Display help");
        args.addSwitch("v", "Display information (verbose) as the transfer is being performed.");
        args.addSwitch("version", "Display the version and exit.");
        args.addSwitch("mkdir",
                "If downloading and parent does not exist, then create the destination directory.");
        args.addSwitch("allow-send-path-context",
                "If uploading and the share requests path context allow it to be sent to the server.");
        args.addSwitch("stop-if-no-files",
                "Do not commence an upload if an empty directory has been selected.");
        args.addSwitch("info","Display information about the shareable.");
        args.addOption("exists",
                new EnumerationType(new String[] { "rename", "update",
                        "overwrite", "skip", "fail" }),
                "What to do when downloading if the target directory/file already exists.");
        args.addOption("csv", StringType.DEFAULT,
                "If specified, the path to a CSV report of the upload/download");
        args.addOption("settings", StringType.DEFAULT,
                "The location of a directory in which configuration settings and transfer history will be maintained (if not specified, defaults to "
                        + DataMoverSettings.getDefaultDir() + ")");
        args.addSwitch("watch",
                "Allow the upload shareable to keep watching the upload source directory for any changes.");
        args.addSwitch("show-watch-details",
                "Show detailed statistics of the watch scan of the file system peroidically.");
        args.addSwitch("history.list",
                "Display history of previous transfers.");
        args.addSwitch("history.describe",
                "Display history of a previous transfer. The history entry number must be provided.");
        args.addSwitch("history.delete",
                "Delete a specified history entry. The history entry number must be provided.");
        args.addSwitch("history.completed.all.delete",
                "Delete completed history entries. Requires confirm argument \"yes\" to be specified.");
        args.addSwitch("history.resume",
                "Resume execution of an incomplete history entry. The history entry number must be provided.");
		args.addSwitch("history.retry",
				"Retry failed execution of an incomplete history entry.");
		args.addOption("upload-args", StringType.DEFAULT,
				"A semi-colon separated set of arguments required for upload. For example: -upload-args \"a=1;b=today\"");
        args.addArgument("token/history", "The shareable token");
        args.addArgument("source/target/confirm",
                "The source (for upload) or target (for download) or history entry or confirmation (\"yes\"). If uploading, then there may be many arguments.");
        // Any number of positionals is accepted here so an upload can list many sources; execute
        // enforces the count each command needs.
        args.setArgumentRange(0, Integer.MAX_VALUE);
        return args;
    }

    public static CliMoverListener createDefaultHandler() {
    	return new CliMoverListener();
    }

	/**
	 * Reports whether any argument begins with a dash; null or empty input gives false, and
	 * {"tok", "-v"} gives true.
	 */
	public static boolean hasOptions(String[] args) {
		if (args == null) {
			return false;
		}
		for (String arg : args) {
			if (arg.startsWith("-")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Exits with status 1 when there is not exactly one positional, the number is negative, or it
	 * cannot be read as an integer; in that last case the raw text is echoed if it can be fetched.
	 * System.exit does not return, so the final return 0 only ends the catch branch legally.
	 */
	private static int parseHistoryEntry(CommandLineArguments args,
			String historyOption) {
		if (args.getPositionalCount() != 1) {
			System.err
					.println("error: the history entry must be provided. Usage: -"
							+ historyOption + " <N>");
			System.exit(1);
		}
		try {
			int entry = args.getPositionalInt(0);
			if (entry < 0) {
				System.err
						.println("error: the history entry must be >= 0. Found: "
								+ entry);
				System.exit(1);
			}
			return entry;
		} catch (Throwable t) {
			String entry;
			try {
				entry = args.getPositionalArgument(0);
			} catch (Throwable tt) {
				entry = "non-integer value";
			}
			System.err
					.println("error: the history entry be a positive integer. Usage: -"
							+ historyOption + " <N>. Found: " + entry);
			System.exit(1);
			return 0;
		}
	}

	/**
	 * Splits the value on semicolons into NamedEntry name/value pairs, cutting each token at its
	 * first '=' so a value may itself contain '='. For example "a=1;b=x=y" gives a=1 and b=x=y.
	 * StringTokenizer skips empty tokens, so "a=1;;b=2" still yields two pairs. The result is null
	 * when the option is absent, and a token without '=' throws.
	 */
	private static List parseUploadArgs(CommandLineArguments args) throws Throwable {
		List l = null;
		String value = args.getOptionValue("upload-args");
		if (value != null) {
			StringTokenizer st = new StringTokenizer(value, ";");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				int eq = token.indexOf('=');
				if (eq == -1) {
					throw new Exception("Invalid -upload-args: " + value);
				}
				String var = token.substring(0, eq);
				String val = token.substring(eq + 1);
				l = ListUtils.append(l, new NamedEntry(var, val));
			}
		}
		return l;
	}
	
	/**
	 * Order matters here: defaults and the update listener are set up before parsing, and options
	 * are filled before any branch reads them. initialize runs before history commands and before
	 * token lookup, since the configured token and history come from the settings directory.
	 */
	public static void execute(String[] cmdln) throws Throwable {
		DataMoverSettings.initDefault();
		CommandLineArguments args = createArguments();
        SoftwareUpdater.addListener(createDefaultHandler());
        SoftwareUpdater.checkForUpdatesNow(false);
        args.parse(cmdln);
        if (args.isSwitchPresent("help")) {
            args.printUsage(
                    "DataMover [version: " + VersionInfo.getVersion() + "]",
                    System.out);
            return;
        }

        TransferOptions options = new TransferOptions();
        // Watch settings apply only to uploads; any other mode allows at most two positionals, a
        // token plus one target, history number or confirmation.
        if (args.isSwitchPresent("upload")) {
        	options.keepGoing = args.isSwitchPresent("watch");
        	options.showWatchDetails = args.isSwitchPresent("show-watch-details");
        } else {
            if (args.getPositionalCount() > 2) {
                System.err.println("error: unexepected arguments: "
                        + "2 arguments expected at most.");
                System.exit(1);
            }
        }
        options.path = args.getOptionValue("settings", null);
        options.verbose = args.isSwitchPresent("v");
        options.conflictResolution = DownloadConflictResolution
                .resolution(args.getOptionValue("exists"));
        options.filter = args.getOptionValue("csv");
        options.recursive = args.isSwitchPresent("follow-symlinks");
        options.skipExisting = args.isSwitchPresent("stop-if-no-files");
		// A malformed -upload-args value aborts the command with the thrown exception before any
		// settings are loaded.
		options.excludes = parseUploadArgs(args);
        // With fewer than two positionals the first one may be a history number or a confirmation
        // rather than a source, so the info, version and history switches are tested in order and
        // the first match wins. -info without a token prints usage and exits.
        if (args.getPositionalCount() < 2) {
            if (args.isSwitchPresent("info")) {
                 if (args.getPositionalCount() < 1) {
                     printUsageError(args);
                 }
            } else if (args.isSwitchPresent("version")) {
                System.out.println("Data Mover: Version: "
                        + VersionInfo.getVersion() + ", build-time: "
                        + VersionInfo.getBuildDate());
                System.exit(0);
            } else if (args.isSwitchPresent("history.list")) {
                initialize(options);
                HistoryCommands.listAllAndExit();
            } else if (args.isSwitchPresent("history.describe")) {
                // Each history command validates its entry number before initialize, so a bad
                // number exits without loading settings or taking the lock.
                int i = parseHistoryEntry(args, "history.describe");
                initialize(options);
                HistoryCommands.listEntryAndExit(i);
            } else if (args.isSwitchPresent("history.delete")) {
                int i = parseHistoryEntry(args, "history.delete");
                initialize(options);
                HistoryCommands.deleteEntryOrFail(i);
            } else if (args.isSwitchPresent("history.completed.all.delete")) {
                // Exactly one positional is required, the confirmation word, which is compared
                // case-insensitively with "yes".
                if (args.getPositionalCount() != 1) {
                    System.err
                            .println("error: will not delete all completed, unless confirmed. Usage: -history.completed.all.delete yes");
                    System.exit(1);
                }
                initialize(options);
                if (args.getPositionalArgument(0).equalsIgnoreCase("yes")) {
                    HistoryCommands.purgeCompleted();
                }
                System.err
                        .println("warning: will not delete all completed, unless confirmed. Usage: -history.completed.all.delete yes");
                System.exit(1);
            } else if (args.isSwitchPresent("history.resume")) {
                int i = parseHistoryEntry(args, "history.resume");
                initialize(options);
                HistoryCommands.resume(i, options);
            } else if (args.isSwitchPresent("history.retry")) {
                int i = parseHistoryEntry(args, "history.retry");
                initialize(options);
                HistoryCommands.retryFailures(i, options);
            }
        }
        // If both -download and -upload are given, download wins; with neither, the mode stays as
        // TransferOptions sets it.
        if (args.isSwitchPresent("download")) {
            options.mode = Mode.DOWNLOAD;
        } else if (args.isSwitchPresent("upload")) {
            options.mode = Mode.UPLOAD;
        }
        initialize(options);
        // The configured token is used unless the first positional passes
        // SharingToken.isValidToken. k then points at the first source or target: "TOKEN /data"
        // sets k to 1, while "/data" alone leaves k at 0, so /data becomes an include.
        String token = DataMoverSettings.getToken();
        int k = 0;
        if (args.getPositionalCount() > k
                && SharingToken.isValidToken(args.getPositionalArgument(k))) {
            token = args.getPositionalArgument(k);
            k++;
        }
        if (token == null) {
            throw new Exception("A token must be provided or specified in the configuration file");
        }
        // Every remaining positional is appended to options.includes in order, and the mkdir and
        // path-context settings are only set when at least one is present.
        if (args.getPositionalCount() > k) {
            while (k < args.getPositionalCount()) {
                options.includes = ListUtils.append(options.includes,
                        args.getPositionalArgument(k++));
            }
            options.dryRun = args.isSwitchPresent("mkdir");
            // Either the stored setting or the switch is enough to grant path context.
            options.forceOverwrite = DataMoverSettings.isAllowSendPathContext()
                    || args.isSwitchPresent("allow-send-path-context");
        }
        // -info only describes the share and exits; otherwise a history summary is printed and the
        // transfer starts.
        ServerSession ss = ShareableRemote.connectWithToken(token);
        if (args.isSwitchPresent("info")) {
            ShareableRemote.describeAndExit(ss);
        } else {
            HistoryCommands.printSummary();
            // A configured start time is not honoured in this mode: the user is warned and the
            // settings are marked paused.
            if (DataMoverSettings.getUploadStartTime()!=null) {
            	System.out.println();
            	System.out.println("WARNING: configured upload start time ("+DataMoverSettings.getUploadStartTime()+") has been ignored for command-line mode.");
                DataMoverSettings.setPaused(true);
            }
            if (args.isSwitchPresent("upload")) {
            	// Only uploads give the dictionary service this session.
            	DictionaryService.getInstance().setConnection(ss);
            }
            ShareableRemote.transfer(ss, new CommandLineRunner(), options);
        }
	}

	/**
	 * Prints usage and the missing-arguments message, then ends the process.
	 */
	private static void printUsageError(CommandLineArguments args) {
		args.printUsage(
                "DataMover",
                System.out);
        System.out.println();
        System.err.println("error: missing required arguments: "
                + "<token> <source/target/history/confirm>");
        System.exit(0);
	}

    /**
     * Loads the settings directory and exits if that fails. A null from acquireLock() is
     * reported as another instance already using the same settings directory. Only after that are
     * the transfer queue and event forwarding started.
     */
    private static void initialize(TransferOptions options) {
        try {
            DataMoverSettings.init(options.path);
            if (DataMoverSettings.acquireLock() == null) {
                ConsoleErrors.exitWithError(
                        "Only one instance of the data mover can be run at a time for the same user / settings directory.");
            }
        } catch (Throwable t) {
            ConsoleErrors.exitWithError("Failed to initialize", t);
        }
        // threads and maxRetries keep their TransferOptions values, since execute never sets them
        // from the command line.
        TransferQueue.start(options.threads, options.maxRetries);
        TransferEvents.addListener(new EventForwarder(options));
    }

	/**
	 * Exits with status 1 when the share kind and options.mode disagree. A manifest share is a
	 * download and needs a mode whose isDownload is true; any other share is cast to UploadSpec
	 * and needs isUpload. Mode.ANY passes both checks, and both paths pass the session's password.
	 */
	public static void runTransfer(Share share, ServerSession ss,
			TransferOptions options) {
		if (share.isManifest()) {
			if (!options.mode.isDownload()) {
				System.err.println("Error: token is a download, but specified: "
						+ options.mode.name().toLowerCase());
				System.exit(1);
			}
			Downloader.download((ShareManifest) share, ss, ss.getPassword(),
					options);
		} else {
			if (!options.mode.isUpload()) {
				System.err.println("Error: token is an upload, but specified: "
						+ options.mode.name().toLowerCase());
				System.exit(1);
			}
			Uploader.getInstance().upload((UploadSpec) share, ss,
					ss.getPassword(), options, null);
		}
	}

}
