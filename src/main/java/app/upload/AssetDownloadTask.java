/*
 * Runs one share download from a server session, recording progress in a DownloadJournal so it can
 * be resumed, restarted or aborted. The static launch methods build a task, fire a TransferEvents
 * event, then start, resume, restart or only load it. Starting or resuming asks the server for an
 * iterator over the entries, then submits the task to TransferQueue, which pulls AssetDownload
 * jobs through nextJob. Conflict policy from the journal decides per entry whether to fail, skip,
 * rename or refresh. Each job reports back through entryCompleted, entryFatallyFailed or
 * onEntryReady, and the shared counters are checked against the server's total count to decide
 * when to send the end request. All counters and flags are guarded by this object's monitor, and
 * threads waiting on active entries block on it with wait/notifyAll.
 */
package app.upload;

import arc.exception.AbortedException;
import arc.exception.AlreadyExistsException;
import arc.mf.client.ServerClient;
import arc.mf.data.mover.transfer.DownloadConflictResolution;
import arc.mf.data.mover.transfer.operation.DownloadCompletionStatus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * The root controlling class for a specific Asset Download
 * The transfer of each entry is done by the AssetDownload class
 */
public class AssetDownloadTask implements TransferTask, CancellationToken {

	// general task info
	private long startTime;
	private ServerSession session;
	/**
	 * Journal that holds root path, conflict policy, password, progress records and missing
	 * ranges; most counts shown by the getters are read from it rather than from the fields below.
	 */
	private DownloadJournal spec;
	/**
	 * Set only by the subset constructor; when null every other subset field is also null and the
	 * whole share is downloaded.
	 */
	private SelectionFile subset;
	/**
	 * Kept across nextJob calls and only read forward, so server ids can be matched to subset
	 * indexes in server order.
	 */
	private LongRecordIterator subsetIterator;
	private LongLookup subsetMap;

	// paced resources handling
	private LinkedList pendingEntries = new LinkedList();
	/**
	 * Server iterator id; -1 means no iterator is open, which resume uses to decide whether a new
	 * one must be prepared.
	 */
	private long iteratorId = -1;
	/**
	 * Set once the server reports the iteration complete, or when no iteration is needed;
	 * completion can only be declared after this is true.
	 */
	private boolean exhausted = false;
	private boolean aborted = false;
	private boolean cancelled = false;
	/**
	 * True while the task is idle or halted; start and resume set it to false before submitting to
	 * the queue, and nextJob hands out nothing while it is true.
	 */
	private boolean ready = true;
	private long totalCount;
	private long totalSize;
	/**
	 * Jobs handed out by nextJob that have neither finished nor been returned to pendingEntries;
	 * halting waits for this to reach zero.
	 */
	private int activeCount = 0;
	/**
	 * Number of threads blocked in awaitActiveEntries, so notifyAll is only issued when someone
	 * waits for activeCount to reach zero.
	 */
	private int waitingStarters = 0;
	/**
	 * Number of threads blocked in awaitEntry, so notifyAll is only issued when someone waits for
	 * an entry to become active.
	 */
	private int waitingFinishers = 0;

	// progress counts and listeners
	private long skippedCount;
	private long completedCount;
	private long failedCount;
	/**
	 * Set by sendEndRequest; once true, start returns at once and isDone reports true.
	 */
	private boolean ended = false;
	/**
	 * Listener list; every notification iterates a copy from copyListeners, so listeners can be
	 * added during a callback without disturbing the loop.
	 */
	private LinkedList listeners = new LinkedList();

	// private constructor, taking initial counts from the journal
	private AssetDownloadTask(ServerSession session, DownloadJournal spec) {
		this.startTime = TransferEvents.nextId();
		this.session = session;
		this.spec = spec;

		// populate initial counts (could be non-zero in resume scenario)
		this.completedCount = (this.spec.getCompletedCount() + this.spec.getOtherCompletedCount());
		this.skippedCount = this.spec.getSkippedCount();
		this.failedCount = this.spec.getFailedCount();
	}

	/** constructor for subset downloads */
	private AssetDownloadTask(ServerSession session, DownloadJournal spec, SelectionFile subset) {
		this(session, spec);
		this.subset = subset;
		// A separate iterator from the one openIterator creates, so nextJob's id mapping keeps its
		// own position.
		this.subsetIterator = subset.iterate();
		// Lookup used by filterToSubset and passed to each AssetDownload to translate between
		// server ids and subset positions.
		this.subsetMap = new LongLookup(subset);
	}

	@Override
	public boolean isDownload() {
		return true;
	}

	@Override
	public long getTotalBytes() {
		return this.startTime;
	}

	/** The session */
	public ServerSession getSession() {
		return this.session;
	}

	/** The spec */
	public DownloadJournal getSpec() {
		return this.spec;
	}

	/** The session name */
	public String getSessionName() {
		return this.session.getHost();
	}

	/** The spec name */
	public String getSpecName() {
		return this.spec.getRootPath();
	}

	/** The metadata */
	public ShareManifest getMetadata() {
		return this.spec.getManifest();
	}

	/** Starts a new download */
	public synchronized void start() {

		// short-circuit
		if(this.ended) {
			// A task that already sent its end request is never restarted by start;
			// restartDownload goes through reset instead.
			return;
		}

		// bail when not ready
		if(!this.isReady()) {
			// A false ready flag means the task is already running, so a second start does
			// nothing.
			return;
		}

		// launch initial operation
		try {
				// The iterator must exist and supplemental files and licences must be written
				// before the task is queued, since the queue calls nextJob with iteratorId right
				// away.
				this.iteratorId = this.openIterator(null);
				this.downloadSupplementalFiles();
				this.writeLicences();
				this.setReady(false);
				TransferQueue.submit(this);
				this.notifyFinished();
		}
		catch(Throwable x) {
			// Any failure, including an AlreadyExistsException thrown under the FAIL conflict
			// policy for a supplemental file or licence, lands here.
			this.reportError("Failed to begin", x);
			// ends it, so that a command line run does not wait for it
			this.sendEndRequest();
			return;
		}
	}

	/** Opens a download iterator, returning an id */
	private long openIterator(List list) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer {
		// Prepares a server iterator over either the whole share, the subset ids, or the given
		// ranges, then publishes the server's entry count and byte size to listeners.
		ServerCall call = this.session.newRequest("asset.shareable.self.download.prepare");
		SettingsWriter args = new SettingsWriter("args");
		// With no ranges the subset ids, if any, are sent one by one; with neither, no ids are
		// sent and the request covers the whole share.
		if(list == null) {
			if(this.subset != null) {
				LongRecordIterator iter = this.subset.iterate();
				while(iter.hasNext()) {
					long id = iter.readNext();
					if(id != -1l) {
						args.add("id", id);
					}
				}
				// A subset iterator whose index is -1 after the scan is treated as holding no
				// entries, so nextJob will not ask the server for any.
				if(iter.getIndex() == -1l) {
					this.exhausted = true;
				}
			}
		} else {
			// Each LongRange becomes either an entry-range element with first and last, or a
			// single id when it is not a range.
			Iterator scan = list.iterator();
			while(scan.hasNext()) {
				LongRange range = (LongRange) scan.next();
				if(range.isRange()) {
					args.push("entry-range");
					args.add("first", range.getStart());
					args.add("last", range.getEnd());
					args.pop();
					continue;
				}
				args.add("id", range.getStart());
			}
		}
		call.execute(args.document());
		XmlElement reply = call.execute();
		// An iterator id of 0 is returned if the reply has no iterator value; the count and size
		// come from attributes of that same element.
		long iteratorId = reply.longValue("iterator", 0l);
		this.totalCount = reply.longValue("iterator/@count");
		this.totalSize = reply.longValue("iterator/@size");
		// Listeners get the totals at once so progress can be shown before any entry is fetched.
		Iterator changes = this.copyListeners().iterator();
		while(changes.hasNext()) {
			DownloadListener listener = (DownloadListener) changes.next();
			listener.onProgress(this, this.totalCount, this.totalSize);
		}
		return iteratorId;
	}

	/** Downloads any supplemental files as part of a download */
	private void downloadSupplementalFiles() throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, IOException {
		// Each supplemental file in the manifest is fetched into a supplemental-files folder under
		// the download root, using the same conflict policy as the entries.
		List files = this.getMetadata().getSupplementalFiles();
		if(files.size() > 0) {
			File folder = new File(this.spec.resolvePath("supplemental-files"));
			// mkdirs returns false when the folder already exists, so exists is checked as well;
			// if neither holds, no supplemental file is downloaded.
			boolean logged = folder.mkdirs() || folder.exists();
			if(!logged) {
				return;
			}

			Iterator loop = files.iterator();
			while(loop.hasNext()) {
				SupplementalFile fileDesc = (SupplementalFile) loop.next();
				boolean download = true;
				long supOid = fileDesc.getOid();

				// get local file info
				File newFile = fileInFolder(this.spec.resolvePath("supplemental-files"), fileDesc.getFileName());
				// createNewFile both reserves the name and reports whether the file was absent;
				// that flag drives every conflict decision in handleExistingFile.
				boolean isNewFile = newFile.createNewFile();

				// prep reply and send request
				ServerCall call = this.session.newRequest("asset.shareable.self.download.supplemental.file.get");
				SettingsWriter args = new SettingsWriter("args");
				args.add("oid", supOid);
				call.execute(args.document());
				// The request is fully set up before the conflict decision, but only executed when
				// handleExistingFile returns true.
				call.setContext(new FileOutputTarget(newFile));
				call.setCallback(new NoOpReplyHandler(this));

				// Under RENAME, handleExistingFile fetches into the renamed file itself and
				// returns false, so this prepared request is not used.
				download = this.handleExistingFile(fileDesc, newFile, newFile.getAbsolutePath(), isNewFile);

				// proceed with download
				if(download) {
					call.execute();
				}
			}
		}
	}

	@SneakyThrows
	private void writeLicences() {
		// Writes one text file per licence under supplemental-files/licences, named after the
		// licence, with the same conflict policies as supplemental files.
		if(this.getMetadata().hasLicences()) {
			// make dir for licence txt files
			new File(this.spec.resolvePath("supplemental-files" + File.separator + "licences")).mkdirs();

			for(Licence l : (List<Licence>) this.getMetadata().getLicences()) {
				File licenceFile = fileInFolder(this.spec.resolvePath("supplemental-files" + File.separator + "licences"), l.getName() + ".txt");
				boolean isNewFile = licenceFile.createNewFile();

				// A newly created file receives only the terms, whereas the overwrite, rename and
				// default branches write the title, a blank line, then the terms.
				if(isNewFile) {
					FileWriter fileWriter = new FileWriter(licenceFile);
					fileWriter.write(l.getTerms());
					fileWriter.close();
				} else {
					switch(this.spec.getConflictResolution()) {
						case OVERWRITE: 
							FileWriter fileWriter = new FileWriter(licenceFile);
							fileWriter.write(l.getTitle());
							fileWriter.write("\n\n");
							fileWriter.write(l.getTerms());
							fileWriter.close();
							break;
						case SKIP:
							break;
						case RENAME: 
							// Counter for the numbered names; it grows until createNewFile reports
							// a name that did not exist.
							int i = 1;
							boolean flag = isNewFile;
							File _existingFile = licenceFile;

							String filename = l.getName() + ".txt";
							String oldFilename = filename;
							// Numbering goes before the first dot, so l.txt becomes l.1.txt, then
							// l.2.txt; a name with no dot gets the number appended.
							while(!flag) {
								if(oldFilename.indexOf('.') != -1) {
									filename = oldFilename.substring(0, oldFilename.indexOf('.')) + "." + i + oldFilename.substring(oldFilename.indexOf('.'));
								} else {
									filename = oldFilename + "." + i;
								}
								_existingFile = fileInFolder(this.spec.resolvePath("supplemental-files" + File.separator + "licences"), filename);
								flag = _existingFile.createNewFile();
								i++;
							}

							if(flag) {
								FileWriter fw = new FileWriter(_existingFile);
								fw.write(l.getTitle());
								fw.write("\n\n");
								fw.write(l.getTerms());
								fw.close();
							}
							break;
						case FAIL: 
							AlreadyExistsException aee = null;
							aee = new AlreadyExistsException("File already exists: " + licenceFile.getAbsolutePath());
							this.spec.logError(l.getRecordId(), licenceFile.getAbsolutePath(), licenceFile.length(), aee);
							this.entryFailed(l.getRecordId(), licenceFile.getAbsolutePath(), licenceFile.length(), aee);
							// Recorded in the journal and counted as failed before the throw,
							// which SneakyThrows lets escape to start, ending the task.
							throw aee;
						default: 
							fileWriter = new FileWriter(licenceFile);
							fileWriter.write(l.getTitle());
							fileWriter.write("\n\n");
							fileWriter.write(l.getTerms());
							fileWriter.close();
							break;
					}

				}
			}
		}
	}

	/** Builds a file for a name inside a folder, rejecting names that lead outside of it */
	private static File fileInFolder(String folder, String name) throws IOException {
		// Joins folder and name, then compares normalized absolute paths so the result must sit
		// strictly inside the folder.
		File file = new File(folder + File.separator + name);
		Path base = new File(folder).toPath().toAbsolutePath().normalize();
		Path target = file.toPath().toAbsolutePath().normalize();
		// For folder /d/sf, a name of ../x normalizes to /d/x and is rejected; a name of .
		// normalizes to /d/sf itself and is also rejected.
		if(!target.startsWith(base) || target.equals(base)) {
			throw new IOException("File name outside of download folder: " + name);
		}
		return file;
	}

	/** Handles existing local file, returning whether to download it */
	@SneakyThrows
	private boolean handleExistingFile(SupplementalFile fileDesc, File newFile, String newFilePath, boolean isNewFile) {
		// Returns true when the caller should download into newFile, applying the journal's
		// conflict policy; isNewFile tells whether createNewFile just made an empty placeholder.
		Object ignore = null;
		boolean download = false;
		long supOid = fileDesc.getOid();
		long expectedLength = fileDesc.getSize();
		String fileName = fileDesc.getFileName();
		switch(this.spec.getConflictResolution()) {
			case OVERWRITE: 
				download = true;
				break;
			case SKIP: 
				// Under SKIP an existing file is kept as is; a placeholder just created is still
				// filled.
				if(!isNewFile) {
					download = false;
					break;
				}
				download = true;
				break;
			case RENAME: 
				// compute new filename
				if(!isNewFile) {
					// Renaming follows the same before-first-dot numbering as licences, so
					// data.csv becomes data.1.csv, then data.2.csv.
					int i = 1;
					String filename = fileName;
					String oldFilename = filename;
					File _newFile = newFile;
					boolean flag = isNewFile;
					while(!flag) {
						if(oldFilename.indexOf('.') != -1) {
							filename = oldFilename.substring(0, oldFilename.indexOf('.')) + "." + i + oldFilename.substring(oldFilename.indexOf('.'));
						} else {
							filename = oldFilename + "." + i;
						}
						_newFile = fileInFolder(this.spec.resolvePath("supplemental-files"), filename);
						flag = _newFile.createNewFile();
						i++;
					}
					// The loop only ends once createNewFile succeeds, so the download into the
					// renamed file is always issued here.
					if(flag) {
						// download into the renamed file
						ServerCall call = this.session.newRequest("asset.shareable.self.download.supplemental.file.get");
						SettingsWriter args = new SettingsWriter("args");
						args.add("oid", supOid);
						call.execute(args.document());
						call.setContext(new FileOutputTarget(_newFile));
						call.setCallback(new NoOpResultHandler(this));
						call.execute();
					}
					// Returning false keeps the caller from overwriting the original file, which
					// already exists.
					download = false;
					break;
				}
				download = true;
				break;
			case FAIL: 
				AlreadyExistsException aee = null;
				// The failure is logged in the journal and counted before the throw, which reaches
				// start and ends the task.
				if(!isNewFile) {
					aee = new AlreadyExistsException("File already exists: " + newFile.getAbsolutePath());
					this.spec.logError(supOid, newFilePath, expectedLength, aee);
					this.entryFailed(supOid, newFilePath, expectedLength, aee);

					throw aee;
				}
				download = true;
				break;
			case UPDATE: 
				// A new placeholder or a size mismatch always needs the content; only same-size
				// files go on to the checksum check.
				if(isNewFile || (newFile.length() != expectedLength)) {
					download = true;
					break;
				}
				// A checksum of zero is not compared, so such a file is downloaded again.
				if(fileDesc.getChecksum() != 0l) {
					if(newFile.length() == expectedLength) {
						try {
							long csum = CrcChecksum.checksumOfFile(newFile, null);
							if(csum != fileDesc.getChecksum()) {
								download = true;
								break;
							}
							download = false;
							break;
						}
						catch(AbortedException x) {
							download = true;
							break;
						}
					}
					download = true;
					break;
				}
				download = true;
				break;
			default:
				download = true;
				break;
		}
		return download;
	}

	/** Indicates if this is primed for getting started */
	public synchronized boolean isReady() {
		return this.ready;
	}

	/** Indicates if this is halted (paused) */
	public synchronized boolean isPaused() {
		return this.ready;
	}

	/** Indicates if the end of the download was reached */
	public synchronized boolean isDone() {
		return this.ended;
	}

	/** Indicates if this is queued and transferring */
	public synchronized boolean isBusy() {
		return !this.ready && !this.ended;
	}

	/** Indicates if this is stopped or aborted */
	public synchronized boolean isStopped() {
		// Reads true both when idle and when aborted, so a task that was never started also counts
		// as stopped.
		return this.ready || this.aborted;
	}

	/** Indicates if there remains work to do of some sort */
	public synchronized boolean hasPendingWork() {
		// Failed entries alone keep work pending, even after the task has ended.
		return this.ready || this.aborted || (this.failedCount > 0);
	}

	/** Indicates if any entry remains active */
	public synchronized boolean hasActiveEntries() {
		return (this.activeCount > 0);
	}

	/** Set ready flag */
	private synchronized void setReady(boolean value) {
		this.ready = value;
	}

	/** Cancel this download */
	@Override
	public void cancel() {
		// A task that is already idle or halted needs no halting; newly built tasks start with
		// ready true, so this returns at once for them.
		if(this.isReady()) {
			return;
		}
		this.halt();
	}

	/** Deactivates the download until further notice */
	private void halt() {
		// Order matters: the ready flag first stops nextJob from issuing jobs, the queue
		// withdrawal stops further pulls, then the wait lets in-flight jobs finish before
		// listeners hear of the stop.
		this.setReady(true);
		TransferQueue.withdraw(this);
		this.notifyBegin();
		this.awaitActiveEntries();
		this.notifyStop();
	}

	/** Waits until no entry remains active */
	private synchronized void awaitActiveEntries() {
		// Blocks until every active job finishes; updateCounts and addPendingEntry issue notifyAll
		// when activeCount reaches zero and a starter is waiting.
		if(this.activeCount > 0) {
			++this.waitingStarters;
			try {
				while(true) {
					if(this.activeCount <= 0) {
						break;
					}
					try {
						// wait releases this monitor, so job threads can enter the synchronized
						// counter methods meanwhile; interrupts are ignored and the loop rechecks
						// the count.
						this.wait();
					}
					catch(Throwable x) {}
				}
			}
			finally {
				--this.waitingStarters;
			}
		}
	}

	/** Waits for an enqueued entry to be ready, unless all entries are accounted for */
	private synchronized void awaitEntry() {
		// Blocks until nextJob activates an entry or every entry is counted, so a caller of
		// isFinished or restartDownload returns once transfer is under way or already over.
		if(this.activeCount == 0) {
			++this.waitingFinishers;
			try {
				while(true) {
					if(this.activeCount > 0) {
						break;
					}
					// Without this check a share whose entries are all already accounted for would
					// leave the caller waiting forever.
					if(this.allAccounted()) {
						return;
					}
					try {
						this.wait();
					}
					catch(Throwable x) {}
				}
			}
			finally {
				--this.waitingFinishers;
			}
		}
	}

	/** Resume a download, forcing to redo all ranges if requested */
	private synchronized boolean resume(boolean force) {

		try {

			// check session
			if(!this.session.hasServer()) {
				if(!this.session.logon(this.spec.getPassword(), new DelegatingErrorListener(this))) {
					this.session.disconnect();
					return false;
				}
			}
			if(!this.session.ping(new DelegatingWarningListener(this))) {
				return false;
			}
			this.notifyOpened();
	
			// prepare iterator sufficient to resume at
			if(this.iteratorId == -1) {
				boolean hasFilter = this.subset != null;
				List list = null;
				// force rereads the missing ranges from the journal, while the normal path uses
				// the journal's current list.
				if(force) {
					list = this.spec.readMissingRanges(hasFilter);
				} else {
					list = this.spec.getMissingRanges(hasFilter);
				}
				// No missing ranges plus a segment map leaves nothing to fetch: exhausted is set,
				// iteratorId stays -1, and resume reports false.
				if(list == null) {
					if(this.spec.hasSegmentMap()) {
						this.exhausted = true;						
					} else {
						this.iteratorId = this.openIterator(null);						
					}
				} else {
					// With a subset, journal ranges are first translated into subset positions
					// before being sent.
					if(hasFilter) {
						this.iteratorId = this.openIterator(this.filterToSubset(list));
					} else {
						this.iteratorId = this.openIterator(list);					
					}
				}
				this.totalCount = this.spec.getTotalSize();
				this.totalSize = this.spec.getBytesTransferred();
			}
	
			// signal success
			if(this.iteratorId != -1) {
				return true;
			}
			return false;
		}
		catch(Throwable x) {
			this.reportError("Cannot resume", x);
			return false;
		}
	}

	/** Resume an existing download, honoring any previous progress */
	@Override
	public boolean isFinished() {
		// Resumes with the journal's existing progress, submits to the queue, and blocks in
		// awaitEntry before reporting idle; if resume fails the task is halted.
		if(this.resume(false)) {
			this.setReady(false);
			TransferQueue.submit(this);
			this.notifyResume();
			// The wait lets a caller such as launchAndResume return only once a job is active or
			// nothing remains.
			this.awaitEntry();
			this.notifyFinished();
			return true;
		}
		this.halt();
		return false;
	}

	/** Restart an existing download, ignoring any previous progress */
	public void restartDownload() {

		// stop
		this.reset();
		// The journal counters are cleared after reset has halted the task and dropped the
		// iterator, so resume(true) builds a fresh iterator from reread ranges.
		this.spec.resetCounters();
		this.notifyCancelled();

		// restart
		if(this.resume(true)) {
			this.setReady(false);
			TransferQueue.submit(this);
			this.notifyResume();
			this.awaitEntry();
			this.notifyFinished();
			return;
		}
		this.halt();
		return;
	}

	/** Resets to "not started" state */
	public synchronized void reset() {
		// halt runs first so no job is active when the state is cleared; completedCount and
		// skippedCount are left unchanged.
		this.halt();
		this.pendingEntries.clear();
		this.iteratorId = -1;
		this.exhausted = false;
		this.aborted = false;
		this.cancelled = false;
		this.ready = true;
		this.failedCount = 0;
		this.ended = false;
	}

	/** Indicates if this operation is aborted */
	public synchronized boolean isAborted() {
		return this.aborted;
	}

	/** Throws when aborted, returns false when cancelled */
	private synchronized boolean checkNotAborted() {
		// Abort throws AbortedException into the notifying caller; cancellation only makes the
		// notify methods return quietly.
		if(this.aborted) {
			throw new AbortedException();
		}
		if(this.cancelled) {
			return false;
		}
		return true;
	}

	/** Abort this operation, deleting downloaded files */
	public synchronized void abort() {
		// Setting aborted first makes nextJob return null and checkNotAborted throw before files
		// are removed.
		this.aborted = true;
		TransferQueue.withdraw(this);
		try {
			// An IOException from any step skips the remaining deletions, so the subset file may
			// stay if deleting the journal fails.
			this.deleteEntryFiles();
			this.spec.delete();
			if(this.subset != null) {
				this.subset.delete();
			}
		}
		catch(IOException x) {
		}
		return;
	}

	/** Attempt to cancel (once) */
	private synchronized boolean tryCancel() {

		// bail when already done
		if(this.cancelled) {
			// Returns true only on the first call, so expire sends the disposed notice once.
			return false;
		}

		// mark as cancelled
		this.cancelled = true;
		return true;
	}

	/** Returns the next job or null if none */
	@Override
	public synchronized TransferJob nextJob() throws IOException {

		// bail when inactive
		if(this.aborted || this.cancelled || this.ready) {
			return null;
		}

		// return next when available
		if(ListUtils.notEmpty(this.pendingEntries)) {
			// Entries returned through onEntryReady are reissued first and count as active again,
			// balancing the decrement in addPendingEntry.
			++this.activeCount;
			if(this.waitingFinishers > 0) {
				this.notifyAll();
			}
			return (TransferJob) this.pendingEntries.pop();
		}
		// Once the server has reported completion and no returned entries remain, no more requests
		// are made.
		if(this.exhausted) {
			return null;
		}

		// get next entry, looping past entries that need no download
			boolean proceed = false;
			// Each pass fetches one entry; passes that settle an entry without a download set
			// proceed to false and fetch again.
			do {
				proceed = true;

				// read next packet from server
				Throwable x = null;
				XmlElement reply = null;
					try {
						ServerCall call = this.session.newRequest("asset.shareable.self.download.entry.next");
						SettingsWriter args = new SettingsWriter("args");
						args.add("id", this.iteratorId);
						call.execute(args.document());
						reply = call.execute();
						// A null reply is turned into an exception so it follows the same failure
						// path as a server error.
						if(reply == null) {
							throw new IOException("No reply from the server");
						}
					}
					catch(Throwable caught) {
						x = caught;
					}
				// Any fetch failure drops the iterator and cancels the task, so resume must later
				// prepare a new iterator.
				if(x != null) {
					this.iteratorId = -1;
					this.reportError("Cannot get next entry", x);
					this.cancel();
					return null;
				}

				// update state
				boolean complete = false;
				// The complete flag can arrive with or without a last entry; exhausted is set
				// either way so completion can be declared.
				if(reply.booleanValue("iterated/@complete")) {
					this.exhausted = true;
					complete = true;
				}
				XmlElement entry = reply.element("entry");
				if(entry == null) {
					if(complete) {
						this.checkCompletion();
					}
					// continue jumps to the loop test; proceed is still true there, so the loop
					// ends and null is returned.
					continue;
				}

				// map to subset index
				long id = entry.longValue("@id");
				// The subset iterator is advanced until it yields the server id, and the entry is
				// then tracked by its subset index; if no match is found, the server id is kept
				// and the iterator is left at its end.
				if(this.subsetIterator != null) {
					while(this.subsetIterator.hasNext()) {
						Long resolved = this.subsetIterator.readNext();
						if(resolved.longValue() == id) {
							id = this.subsetIterator.getIndex();
							break;
						}
					}
				}
				String type = entry.stringValue("@type");
				long size = entry.longValue("size", 0L);
				// Leading or trailing slashes are trimmed so the path resolves under the download
				// root.
				String path = PathTrimmer.trim(entry.textValue("path"), "/");
				Long csum = entry.optionalLongValue("csum", (Long) null);
				String ext = entry.stringValue("ext");
					String referent = entry.stringValue("referent", (String) null);

				// handle existing local file
				DownloadConflictResolution flag = this.spec.getConflictResolution();
				// The journal's conflict policy is applied before a job is built; any branch that
				// sets proceed to false has already recorded the entry.
				switch(flag) {
					case FAIL: 
						File newFile = new File(this.spec.resolvePath(path));
						// Links are not followed, so a dangling symlink still counts as an
						// existing entry.
						boolean fileExists = FileUtils.existsWithOptions(newFile, new LinkOption[] { LinkOption.NOFOLLOW_LINKS });
						if(fileExists) {
							AlreadyExistsException aee = null;
							if(newFile.isDirectory()) {
								aee = new AlreadyExistsException("Directory already exists: " + newFile.getAbsolutePath());
							} else {
								aee = new AlreadyExistsException("File already exists: " + newFile.getAbsolutePath());
							}
							// The journal record depends on the entry type: directories as
							// failures, symlinks as cancels, files as errors; each is then counted
							// as failed.
							if(type.equals("directory")) {
								this.spec.logFailure(id, path, size, aee);
							} else if(type.equals("symlink")) {
								this.spec.logCancel(id, path, size, aee);
							} else {
								this.spec.logError(id, path, size, aee);
							}
							this.entryFailed(id, path, size, aee);
							proceed = false;
						}
						break;
					case SKIP: 
						newFile = new File(this.spec.resolvePath(path));
						fileExists = FileUtils.existsWithOptions(newFile, new LinkOption[] { LinkOption.NOFOLLOW_LINKS });
						if(fileExists) {
							// Existing entries are recorded as downloaded or, for symlinks,
							// skipped, then counted as skipped through markEntryDone.
							if(type.equals("directory")) {
								this.spec.beginDownload(id, path, size);
							} else if(type.equals("symlink")) {
								this.spec.recordSkipped(id, path, size, csum);
							} else {
								this.spec.beginDownload(id, path, size, csum);
							}
							this.markEntryDone(id, path, size);
							proceed = false;
						}
						break;
					case RENAME: 
						// Existing directories are merged into rather than renamed.
						if(type.equals("directory")) {
							break;
						}
						// For files and links the path is swapped for the next free name, relative
						// to the root.
						path = this.resolveEntryPath(path, type);
						break;
					case UPDATE: 
						newFile = new File(this.spec.resolvePath(path));
						fileExists = FileUtils.existsWithOptions(newFile, new LinkOption[] { LinkOption.NOFOLLOW_LINKS });
						if(fileExists) {
							// An existing directory needs nothing further, so it is counted as
							// skipped.
							if(type.equals("directory")) {
								this.spec.beginDownload(id, path, size);
								this.markEntryDone(id, newFile.getAbsolutePath(), size);
								proceed = false;
								break;
							}
							if(type.equals("symlink")) {
								// A symlink is kept only when its current target equals the
								// server's referent; otherwise it is handed out as a job.
								Path _referent = Paths.get(referent);
								Path _link = Paths.get(this.spec.resolvePath(path));
								Path _linkTarget = Files.readSymbolicLink(_link);
								if(_referent.equals(_linkTarget)) {
									this.spec.recordSkipped(id, path, size, csum);
									this.markEntryDone(id, path, size);
									proceed = false;
								}
								break;
							}
							// A different length always means a fresh download.
							if(newFile.length() != size) {
								break;
							}
							// With a server checksum, the local CRC decides; a match records the
							// entry as done, a mismatch or aborted checksum downloads it.
							if(csum != null) {
								if(newFile.length() == size) {
									try {
										// This task is passed as the cancellation token, so
										// halting or aborting interrupts the checksum of a large
										// file.
										long localChecksum = CrcChecksum.checksumOfFile(newFile, this);
										if(localChecksum == csum.longValue()) {
											this.spec.beginDownload(id, path, size, csum);
											this.markEntryDone(id, path, size);
											proceed = false;
											break;
										}
										break;
									}
									catch(AbortedException e) {
										break;
									}
								}
								break;
							}
							// Without a checksum only an empty file of expected size zero is
							// accepted as current; any other size is downloaded.
							if(newFile.length() != 0) {
								break;
							}
							this.spec.beginDownload(id, path, size, csum);
							this.markEntryDone(id, path, size);
							proceed = false;
						}
						break;
					default:{}
				}

				// queue as active
			if(proceed) {
				// A journal record from an earlier run marks this as a retry and supplies the byte
				// offset to continue from.
				TransferRecord transferEntry = this.spec.findActiveDownload(id);
				boolean firstTry = transferEntry == null;
				long jobId;
				if(type.equals("directory")) {
					jobId = this.spec.startDownload(id, path, size, csum);
				}
				else if(type.equals("symlink")) {
					jobId = this.spec.startSkipped(id, path, size, csum);
				}
				else {
					jobId = this.spec.startDownloadWith(id, path, size, csum);
				}
				// Counted active before return so halt waits for this job and awaitEntry wakes.
				++this.activeCount;
				if(this.waitingFinishers > 0) {
					this.notifyAll();
				}
				
				long skipToPos = 0L;
				int previousAttempts = 0;
				
				if(transferEntry != null ) {
					skipToPos = transferEntry.getTransferredBytes();
					previousAttempts = transferEntry.getStatus();
				}
				// The job gets this task back for callbacks, plus the resume offset and earlier
				// attempt count taken from the journal record.
				return new AssetDownload(this, jobId, id, path, ext, size, csum, type, firstTry, skipToPos, previousAttempts, this.subsetMap, referent);
			}
		} while(!proceed);

		// nothing left to do
		return null;
	}

	/** Resolve a path */
	private String resolveEntryPath(String path, String type) {
		// Finds a free local name for the entry and returns it relative to the root, matching what
		// nextJob passes to the journal.
		String base = this.spec.getRootPath();
		String trim = this.spec.resolvePath(path);
		String newPath = null;
		if(type.equals("directory")) {
			newPath = FileUtils.nextAvailableNameSimple(trim);
		}
		else {
			newPath = FileUtils.nextAvailableName(trim);
		}
		if(base == null) {
			return newPath;
		}
		// The root prefix is cut by length, so /root/a.1.txt becomes /a.1.txt for a root of /root.
		return newPath.substring(base.length());
	}

	/** Number of active entries */
	@Override
	public synchronized int getPriority() {
		// The queue's priority is simply the number of active jobs.
		return this.activeCount;
	}

	/** Updates counts, returning status flag */
	private synchronized int updateCounts(boolean success, boolean active) {
		// Returns 1 once cancelled without touching counts; otherwise counts the outcome and, for
		// active jobs, releases one active slot.
		if(this.cancelled) {
			return 1;
		}
		if(success) {
			++this.completedCount;
		}
		else {
			++this.failedCount;
		}
		// Only jobs that went through nextJob were counted active; failures logged before
		// activation pass false.
		if(active) {
			--this.activeCount;
			if((this.waitingStarters > 0) && (this.activeCount == 0)) {
				this.notifyAll();
			}
		}
		return this.completionState();
	}

	/** Updates skipped count, returning status flag */
	private synchronized int incrementSkipped() {
		// Like updateCounts, a cancelled task ignores further skips and reports 1.
		if(this.cancelled) {
			return 1;
		}
		++this.skippedCount;
		return this.completionState();
	}

	/** Indicates if all entries are accounted for */
	private synchronized boolean allAccounted() {
		// With a total of 10, 8 completed, 1 failed and 1 skipped, every entry is accounted for.
		return (this.completedCount + this.failedCount + this.skippedCount) == this.totalCount;
	}

	/** Indicates if this operation has been completed, returning status flag */
	private synchronized int completionState() {
		// Returns 2 for a finished download with no failures, 3 for one that finished with
		// failures, and 1 when entries remain or the server has not reported completion.
		if(this.allAccounted() && this.exhausted) {

			// indicate successful download
			if(this.failedCount == 0) {
				return 2;
			}

			// indicate failures remain
			return 3;
		}

		// inactive
		return 1;
	}

	/** Static convenience method to create and launch a download */
	public static AssetDownloadTask launch(ServerSession session, DownloadJournal spec) {
		// The event is fired before start so observers see the task even when start fails and ends
		// it.
		AssetDownloadTask task = new AssetDownloadTask(session, spec);
		TransferEvents.fireEvent(task);
		task.start();
		return task;
	}

	/** Static convenience method to create and launch a subset download */
	public static AssetDownloadTask launchSubset(ServerSession session, DownloadJournal spec, SelectionFile subset) {
		AssetDownloadTask task = new AssetDownloadTask(session, spec, subset);
		TransferEvents.fireEvent(task);
		task.start();
		return task;
	}

	/** Static convenience method to load a download without starting it */
	public static AssetDownloadTask launchSession(SharingToken session, DownloadJournal spec) {
		AssetDownloadTask task = new AssetDownloadTask(new ServerSession(session), spec);
		TransferEvents.fireEvent(task);
		// ready starts true, so cancel returns at once and the task is loaded but idle until
		// resumed or restarted.
		task.cancel();
		return task;
	}

	/** Static convenience method to load a subset download without starting it */
	public static AssetDownloadTask launchSessionSubset(SharingToken session, DownloadJournal spec, SelectionFile subset) {
		AssetDownloadTask task = new AssetDownloadTask(new ServerSession(session), spec, subset);
		TransferEvents.fireEvent(task);
		task.cancel();
		return task;
	}

	/** Static convenience method to resume a specific download */
	public static AssetDownloadTask launchAndResume(SharingToken session, DownloadJournal spec) {
		AssetDownloadTask task = new AssetDownloadTask(new ServerSession(session), spec);
		TransferEvents.fireEvent(task);
		// Runs the resume path synchronously, blocking until an entry is active or all are
		// accounted.
		task.isFinished();
		return task;
	}

	/** Static convenience method to restart a specific download */
	public static AssetDownloadTask launchAndRestart(SharingToken session, DownloadJournal spec) {
		AssetDownloadTask task = new AssetDownloadTask(new ServerSession(session), spec);
		TransferEvents.fireEvent(task);
		// Blocks through reset, resume and the wait for the first active entry.
		task.restartDownload();
		return task;
	}

	/** Gets the base directory for a download
	 * @return the base directory or null
	 */
	public String getBaseDirectory() {
		return this.spec.getRootPath();
	}

	/** Resolve a path relative to download base */
	public String resolvePath(String path) {
		return this.spec.resolvePath(path);
	}

	/** Add a listener */
	public synchronized void addListener(DownloadListener listener) {
		this.listeners.add(listener);
	}

	/** Get a copy of listeners */
	private synchronized List copyListeners() {
		// Copied under the monitor so notification loops run without holding the lock.
		return new ArrayList(this.listeners);
	}

	/** General failure notification */
	protected void notifyFailure(String task, Throwable x) {
		List copy = this.copyListeners();
		Iterator loop = copy.iterator();
		while(loop.hasNext()) {
			DownloadListener listener = (DownloadListener) loop.next();
			listener.onError(this, task, x);
		}
	}

	/** Notify opened download */
	protected void notifyOpened() {
		List copy = this.copyListeners();
		Iterator loop = copy.iterator();
		while(loop.hasNext()) {
			DownloadListener listener = (DownloadListener) loop.next();
			listener.onStart(this);
		}
	}

	/** Notify exception */
	protected void notifyException(Throwable t) {
		List copy = this.copyListeners();
		Iterator loop = copy.iterator();
		while(loop.hasNext()) {
			DownloadListener listener = (DownloadListener) loop.next();
			listener.onException(this, t);
		}
	}

	/** Notify an entry has been queued */
	protected void notifyEntryQueued(long remoteId, String localPath, long byteCount) {
		// Suppressed after cancellation and throws after abort, like the other per-entry
		// notifications.
		if(!this.checkNotAborted()) {
			return;
		}
		List copy = this.copyListeners();
		Iterator loop = copy.iterator();
		while(loop.hasNext()) {
			DownloadListener listener = (DownloadListener) loop.next();
			listener.onChunk(this, remoteId, localPath, byteCount);
		}
	}

	/** Add a ready entry */
	private synchronized boolean addPendingEntry(AssetDownload entry) {
		// An entry already waiting is not added twice, so listeners hear of it once and
		// activeCount is not decremented again.
		if(this.pendingEntries.contains(entry)) {
			return false;
		}
		this.pendingEntries.add(entry);
		// A returned entry stops being active until nextJob pops it, which lets halt complete
		// while entries wait in the list.
		--this.activeCount;
		if((this.waitingStarters > 0) && (this.activeCount == 0)) {
			this.notifyAll();
		}
		return true;
	}

	/** Notify an entry is ready */
	public void onEntryReady(AssetDownload entry, long remoteId, String localPath) {
		// Listeners are told only when the entry was actually queued.
		if(this.addPendingEntry(entry)) {
			List copy = this.copyListeners();
			Iterator loop = copy.iterator();
			while(loop.hasNext()) {
				DownloadListener listener = (DownloadListener) loop.next();
				listener.onAttempt(this, remoteId, localPath);
			}
		}
	}

	/** Notify begin operation */
	protected void notifyBegin() {
		List copy = this.copyListeners();
		Iterator loop = copy.iterator();
		while(loop.hasNext()) {
			DownloadListener listener = (DownloadListener) loop.next();
			listener.onPaused();
		}
	}

	/** Notify stop operation */
	protected void notifyStop() {
		List copy = this.copyListeners();
		Iterator loop = copy.iterator();
		while(loop.hasNext()) {
			DownloadListener listener = (DownloadListener) loop.next();
			listener.onStopped();
		}
	}

	/** Notify resume operation */
	protected void notifyResume() {
		List copy = this.copyListeners();
		Iterator loop = copy.iterator();
		while(loop.hasNext()) {
			DownloadListener listener = (DownloadListener) loop.next();
			listener.onActivated();
		}
	}

	/** Notify finished */
	protected void notifyFinished() {
		List copy = this.copyListeners();
		Iterator loop = copy.iterator();
		while(loop.hasNext()) {
			DownloadListener listener = (DownloadListener) loop.next();
			listener.onIdle();
		}
	}

	/** Notify cancelled download */
	protected void notifyCancelled() {
		if(!this.checkNotAborted()) {
			return;
		}
		List copy = this.copyListeners();
		Iterator loop = copy.iterator();
		while(loop.hasNext()) {
			DownloadListener listener = (DownloadListener) loop.next();
			listener.onRestarting();
		}
	}

	/** Notify task disposal */
	protected void notifyDisposed() {
		List copy = this.copyListeners();
		Iterator loop = copy.iterator();
		while(loop.hasNext()) {
			DownloadListener listener = (DownloadListener) loop.next();
			listener.onCancelled();
		}
	}

	/** Notify starting an entry */
	protected void notifyEntryStarted(long remoteId, String localPath, long byteCount) {
		if(!this.checkNotAborted()) {
			return;
		}
		List copy = this.copyListeners();
		Iterator loop = copy.iterator();
		while(loop.hasNext()) {
			DownloadListener listener = (DownloadListener) loop.next();
			listener.onRetry(this, remoteId, localPath, byteCount);
		}
	}

	/** Notify that an entry needs no download, counting it as skipped */
	protected void markEntryDone(long remoteId, String localPath, long byteCount) {
		// Used for entries that need no transfer; they count as skipped and may be the last entry,
		// so completion is checked here too.
		if(!this.checkNotAborted()) {
			return;
		}
		List copy = this.copyListeners();
		Iterator loop = copy.iterator();
		while(loop.hasNext()) {
			DownloadListener listener = (DownloadListener) loop.next();
			listener.onSkip(this, remoteId, localPath, byteCount);
		}
		// Same state handling as finishByState, except the subset file is kept on full completion.
		switch(this.incrementSkipped()) {
			case 2: 
				
				// indicate completion
				try {
					this.spec.finish();
				}
				catch(Throwable x) {
					this.reportError("Cannot mark as fully completed", x);
				}
				this.sendEndRequest();
				break;
			case 3: 

				// inactive
				this.sendEndRequest();
				break;
			default: 
				break;
		}
	}

	/** Notify that an entry has been finished */
	protected void entryCompleted(long remoteId, String localPath, long byteCount, DownloadCompletionStatus status) {
		if(!this.checkNotAborted()) {
			return;
		}
		List copy = this.copyListeners();
		Iterator loop = copy.iterator();
		while(loop.hasNext()) {
			DownloadListener listener = (DownloadListener) loop.next();
			listener.onComplete(this, remoteId, localPath, byteCount, status);
		}
		// A completed entry always counts as a success and releases its active slot.
		this.finishByState(this.updateCounts(true, true));
	}

	/** Handles completion state flag */
	private void finishByState(int state) {
		// State 2 marks the journal finished, ends the server session and deletes the subset file;
		// state 3 only ends it so failed entries can be retried.
		switch(state) {
			case 2: 

				// indicate completion
				try {
					this.spec.finish();
				}
				catch(Throwable x) {
					this.reportError("Cannot mark as fully completed", x);
				}
				this.sendEndRequest();
				this.destroySubset();
				break;
			case 3: 

				// inactive
				this.sendEndRequest();
				break;
			default: 
				break;
		}
	}

	/** Check if this operation has finished */
	protected void checkCompletion() {
			// Called when the server reports completion with no entry, because no entry callback
			// will then follow to check the counts.
			switch(this.completionState()) {
				case 2: 

					// indicate completion
					try {
						this.spec.finish();
					}
					catch(Throwable x) {
						this.reportError("Cannot mark as fully completed", x);
					}
					this.sendEndRequest();
					this.destroySubset();
					break;
				case 3: 

					// inactive
					this.sendEndRequest();
					break;
				default: 
					break;
			}
	}

	/** Sends end request and notifies listeners */
	protected synchronized void sendEndRequest() {
		try {
			// The server is told whether a subset was used; a failed call is reported but the task
			// is still marked ended.
			ServerCall call = this.session.newRequest("asset.shareable.self.download.end");
			SettingsWriter args = new SettingsWriter("args");
			args.add("subset-selected", (this.subset == null) ? ("false") : ("true"));
			call.execute(args.document());
			call.execute();
		}
		catch(Throwable x) {
			this.reportError("Indicating end of download", x);
		}
		List copy = this.copyListeners();
		Iterator loop = copy.iterator();
		while(loop.hasNext()) {
			DownloadListener listener = (DownloadListener) loop.next();
			listener.onCancel(this);
		}
		// Set last, after listeners are told, so isDone turns true only once the end has been
		// signalled.
		this.ended = true;
	}

	/** Expire */
	protected void expire() {
		// Marks the task cancelled so later counter updates are ignored, warns listeners, and ends
		// it unless already ended.
		if(this.tryCancel()) {
			this.notifyDisposed();
		}
		List copy = this.copyListeners();
		Iterator loop = copy.iterator();
		while(loop.hasNext()) {
			DownloadListener listener = (DownloadListener) loop.next();
			listener.onWarning(this, "Download has expired and is no longer available", null);
		}
		if(!this.isDone()) {
			this.sendEndRequest();
		}
	}

	/** Report general error attempting to prepare for operation */
	protected void reportError(String situation, Throwable x) {
		List copy = this.copyListeners();
		Iterator loop = copy.iterator();
		while(loop.hasNext()) {
			DownloadListener listener = (DownloadListener) loop.next();
			listener.onWarning(this, situation, x);
		}
	}

	/** Notify an entry failed */
	protected void entryFailed(long remoteId, String localPath, long byteCount, Throwable x) {
		List copy = this.copyListeners();
		Iterator loop = copy.iterator();
		while(loop.hasNext()) {
			DownloadListener listener = (DownloadListener) loop.next();
			listener.onFinish(this, remoteId, localPath, byteCount, false, x);
		}
		// Failures leave failedCount above zero, so state 2 cannot occur here; state 3 means this
		// was the last outstanding entry.
		switch(this.updateCounts(false, false)) {
			case 3: 
				this.sendEndRequest();
				break;
			default: 
				break;
		}
	}

	/** Notify an active entry failed */
	protected void entryFatallyFailed(long remoteId, String localPath, long byteCount, Throwable x) {
		List copy = this.copyListeners();
		Iterator loop = copy.iterator();
		while(loop.hasNext()) {
			DownloadListener listener = (DownloadListener) loop.next();
			listener.onFinish(this, remoteId, localPath, byteCount, true, x);
		}
		// Same as entryFailed but also releases the job's active slot, which may wake a waiting
		// halt.
		switch(this.updateCounts(false, true)) {
			case 3: 
				this.sendEndRequest();
				break;
			default: 
				break;
		}
	}

	/** The number of assets in this operation */
	public long getEntryCount() {
		return this.spec.getTotalSize();
	}

	/** The number of bytes in this operation */
	public long getByteCount() {
		return this.spec.getBytesTransferred();
	}

	/** The number of completed entries */
	public long getCompletedFileCount() {
		return this.spec.getCompletedCount();
	}

	/** The number of other completed entries */
	public long getPreviouslyCompletedFileCount() {
		return this.spec.getOtherCompletedCount();
	}

	/** The number of entries without content */
	public long getNoContentFileCount() {
		return this.spec.getCancelledFiles();
	}

	/** The number of skipped entries */
	public long getSkippedFileCount() {
		return this.spec.getSkippedCount();
	}

	/** The number of entries no longer found */
	public long getNotFoundFileCount() {
		return this.spec.getNotFoundFiles();
	}

	/** The number of failed entries */
	public long getFailedFileCount() {
		return this.spec.getFailedCount();
	}

	/** The number of entries whose content is missing */
	public long getMissingContentFileCount() {
		return this.spec.getMissingFiles();
	}

	/** The number of bytes in partly downloaded entries */
	public long getPartialByteCount() {
		return this.spec.getActiveBytes();
	}

	/** The number of bytes for completed entries */
	public long getCompletedByteCount() {
		return this.spec.getAcknowledgedBytes();
	}

	/** Record progress using the journal */
	public void recordProgress(long remoteId, long byteCount, int attempts) throws IOException {
		this.spec.writeProgress(remoteId, byteCount, attempts);
	}

	/** Bytes between cancellation checks */
	@Override
	public long checkInterval() {
		// Equals 1,048,576 bytes, so a checksum run polls isCancelled once per mebibyte.
		return 0x100000L;
	}

	/** Returns a description of the operation */
	public String describe() {
		ShareManifest info = this.spec.getManifest();
		// Without a manifest no share id or name can be shown.
		if(info == null) {
			return "unknown";
		}
		String out = this.session.getHost() + ", id=" + info.getShareId();
		if(info.hasName()) {
			out +=  ", name=" + info.getName();
		}
		return out;
	}

	/** Prints status to stream */
	public boolean printStatus(PrintStream out) throws IOException {
		boolean resolved = this.spec.writeCsv(out);
		return resolved;
	}

	/** Delete local files associated with all entries */
	public synchronized void deleteEntryFiles() {
		// Removes the local files of downloads the journal still lists as active, using the
		// journal's download file name under the root; delete results are not checked.
		List entries = this.spec.getActiveDownloads();
		if(ListUtils.notEmpty(entries)) {
			Iterator loop = entries.iterator();
			while(loop.hasNext()) {
				TransferRecord entry = (TransferRecord) loop.next();
				String downloadName = DownloadJournal.toDownloadFileName(entry.getFilePath());
				String localPath = PathUtil.join(this.getBaseDirectory(), downloadName, "/");
				File localFile = new File(localPath);
				localFile.delete();
			}
		}
	}

	/** Destroys a subset */
	public synchronized void destroySubset() {

		// unwanted
		if(this.subset == null) {
			return;
		}

		// try to delete, reporting failure
		try {
			// Failures are passed to listeners as warnings instead of propagating.
			this.subset.delete();
		}
		catch(Throwable x) {
			this.reportError("Could not destroy subset file.", x);
		}
	}

	/** Filters a list to the subset range */
	public List filterToSubset(List ranges) {

		// general bail out
		if(ranges == null) {
			// A null list stays null so resume can tell no ranges from an empty one.
			return null;
		}
		if(this.subsetMap == null) {
			return ranges;
		}

		// for each value in range, map to subset value
		List list = new LinkedList();
		// Every value of a range is looked up one by one, and values outside the subset are
		// dropped.
		Iterator loop = ranges.iterator();
		while(loop.hasNext()) {
			LongRange range = (LongRange) loop.next();
			if(range.isRange()) {
				// For a range 5..7 where 5 maps to 0, 6 is absent and 7 maps to 1, the result is
				// the single-value ranges 0..0 and 1..1.
				long val = range.getStart();
				while(val <= range.getEnd()) {
					long subsetVal = this.subsetMap.lookup(val);
					if(subsetVal != -1L) {
						list.add(new LongRange(subsetVal, subsetVal));
					}
					++val;
				}
				continue;
			}
			long subsetVal = this.subsetMap.lookup(range.getStart());
			if(subsetVal != -1L) {
				list.add(new LongRange(subsetVal, subsetVal));
			}
		}
		return list;
	}

	@Override
	public synchronized boolean isCancelled() {
		// Reads the same flags as isStopped, so the checksum in nextJob stops whenever the task is
		// halted or aborted.
		return this.ready || this.aborted;
	}

	public long getSkippedByteCount() {
		return this.spec.getSkippedBytes();
	}

	public long getFailedByteCount() {
		return this.spec.getFailedBytes();
	}

	public long getMissingContentByteCount() {
		return spec.getMissingBytes();
	}

	public long getNotFoundByteCount() {
		return spec.getNotFoundBytes();
	}

	public long getNoContentByteCount() {
		return spec.getCancelledBytes();
	}
}
