/*
 * Runs each download path end to end against a local StandIn server: a test builds a source
 * folder, publishes it as a shareable, and starts the transfer through Downloader,
 * AssetDownloadTask.launchSubset or AssetDownloadTask.launchAndResume. A listener registered once
 * in start catches each new AssetDownloadTask, stores it in task and attaches a fresh
 * DownloadReporter stored in reporter. Assertions therefore read whichever task was launched last,
 * so totals() must be called after the download it checks has been started. The reporter also runs
 * the one-shot afterComplete hook and keeps the latest warning text. Settings, the transfer queue
 * and the server are started once and shared by every test, which is why each test uses its own
 * folder names.
 */
package app.upload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.mf.data.mover.transfer.DownloadConflictResolution;
import arc.mf.data.mover.transfer.operation.DownloadCompletionStatus;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Fault;
import standin.Shareable;
import standin.StandIn;

/** The download jobs, each through Downloader (or the history resumer) as the program calls it, against the stand-in. */
class DownloadJobsTest {

	@TempDir
	static Path tmp;
	static StandIn server;
	/**
	 * Written by the TransferEvents listener and read by the test thread, hence volatile; it is
	 * replaced each time a new AssetDownloadTask is announced.
	 */
	static volatile AssetDownloadTask task;
	static volatile DownloadReporter reporter;
	/** Run once, on a worker, after an entry of that name completes. */
	static volatile Runnable afterComplete;
	/**
	 * Suffix that a completed entry's path must end with for afterComplete to run; it is matched
	 * with endsWith, not by equality.
	 */
	static volatile String completing;
	/**
	 * Holds "message: cause message" from the most recent onWarning call; it is not reset between
	 * tests.
	 */
	static volatile String warning;

	@BeforeAll
	static void start() throws Throwable {
		DataMoverSettings.init(tmp.resolve("settings").toString());
		TransferQueue.start(2, 4);
		// Registered before any download starts, so every task the tests launch gets its own
		// reporter.
		TransferEvents.addListener(t -> {
			if (t instanceof AssetDownloadTask) {
				task = (AssetDownloadTask) t;
				reporter = new DownloadReporter(task, new TransferOptions()) {
					@Override
					public void onComplete(AssetDownloadTask a, long id, String path, long size, DownloadCompletionStatus s) {
						super.onComplete(a, id, path, size, s);
						Runnable r = afterComplete;
						// r is checked first, so completing is only read once a hook has been set.
						if (r != null && path.endsWith(completing)) {
							// Cleared before running, so the hook fires once even if another
							// matching entry completes on a different worker.
							afterComplete = null;
							r.run();
						}
					}

					@Override
					public void onWarning(AssetDownloadTask a, String message, Throwable t) {
						super.onWarning(a, message, t);
						warning = message + ": " + t.getMessage();
					}
				};
				task.addListener(reporter);
			}
		});
		server = new StandIn().start();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/** A folder of files (random bytes, seeded), with a sub-folder, an empty file and an empty folder. */
	static Path source(String name, int files, int size) throws Exception {
		Path src = tmp.resolve("src").resolve(name);
		// Seeding with the folder name makes the same name produce the same bytes on every run.
		Random r = new Random(name.hashCode());
		for (int i = 0; i < files; i++) {
			byte[] b = new byte[size + i];
			r.nextBytes(b);
			// File i holds size + i bytes; even i sits at the top level and odd i under sub, so
			// source("plain", 6, 70000) gives f0, f2 and f4 at the top and sub/f1, sub/f3 and
			// sub/f5.
			Path f = src.resolve(i % 2 == 0 ? "f" + i + ".bin" : "sub/f" + i + ".bin");
			Files.createDirectories(f.getParent());
			Files.write(f, b);
		}
		Files.createDirectories(src.resolve("empty-dir"));
		// Needs files >= 2: sub is only created when i = 1 is written, and without it this write
		// fails.
		Files.write(src.resolve("sub/empty.txt"), new byte[0]);
		return src;
	}

	/** Logs on with the token, describes the shareable and downloads it as the command line does. */
	static ServerSession download(Shareable sh, Path dest, DownloadConflictResolution mode, boolean mkdir) throws Throwable {
		ServerSession ss = new ServerSession(SharingToken.parse(sh.token()));
		assertTrue(ss.logon(sh.password(), null));
		ShareManifest m = (ShareManifest) ShareableRemote.resolveShareable(ss);
		Downloader.download(m, ss, ss.getPassword(), options(dest, mode, mkdir));
		return ss;
	}

	static TransferOptions options(Path dest, DownloadConflictResolution mode, boolean mkdir) {
		TransferOptions o = new TransferOptions();
		// The destination is passed as the only element of includes, inside a mutable list.
		o.includes = new ArrayList(List.of(dest.toString()));
		o.conflictResolution = mode;
		o.dryRun = mkdir;
		return o;
	}

	static TransferResult totals() {
		// Read into a local before waiting, so the totals come from the reporter current at the
		// time of the call, even if a later task replaces the field.
		DownloadReporter r = reporter;
		return assertTimeoutPreemptively(Duration.ofSeconds(60), () -> r.getTotals());
	}

	/** Every entry of src stands in dest with the same bytes (or the same link target). */
	static void assertSameTree(Path src, Path dest) throws Exception {
		// The walk starts at src itself, which relativizes to an empty path and so maps to dest.
		try (Stream<Path> w = Files.walk(src)) {
			for (Path p : (Iterable<Path>) w::iterator) {
				Path d = dest.resolve(src.relativize(p).toString());
				// The symbolic-link check comes first because Files.isDirectory follows links;
				// Files.walk does not follow them, so the link's target is not descended.
				if (Files.isSymbolicLink(p)) {
					assertEquals(Files.readSymbolicLink(p), Files.readSymbolicLink(d));
				} else if (Files.isDirectory(p)) {
					assertTrue(Files.isDirectory(d), d.toString());
				} else {
					assertArrayEquals(Files.readAllBytes(p), Files.readAllBytes(d), d.toString());
				}
			}
		}
	}

	static File journalFile(DownloadJournal j) {
		return new File(DataMoverSettings.getHistoryDir(), j.getFileName());
	}

	@Test
	void downloadsAShareableIntoAFolder() throws Throwable {
		Path src = source("plain", 6, 70000);
		Files.createSymbolicLink(src.resolve("link"), Path.of("f0.bin"));
		Path dest = Files.createDirectories(tmp.resolve("dest-plain"));
		// Entries land under dest/plain, named after the source folder.
		download(server.addDownload(src), dest, DownloadConflictResolution.FAIL, false);
		TransferResult t = totals();
		assertEquals(0, t.failedCount());
		// 10 = 7 regular files (six from source plus sub/empty.txt) + the link + the two folders
		// sub and empty-dir.
		assertEquals(10, t.completedCount());
		assertSameTree(src, dest.resolve("plain"));
		assertTrue(task.getSpec().isFinished());
		try (Stream<Path> w = Files.walk(dest)) {
			// No partial ".download" file may be left anywhere under dest.
			assertFalse(w.anyMatch(p -> p.toString().endsWith(".download")));
		}
	}

	/** Source f.txt "new", b.txt (3 MiB, more than one read); the destination already holds f.txt "old" and b.txt (same bytes). */
	static Path conflict(String name, DownloadConflictResolution mode) throws Throwable {
		// 3 << 20 = 3,145,728 bytes.
		byte[] same = new byte[3 << 20];
		new Random(3).nextBytes(same);
		Path src = Files.createDirectories(tmp.resolve("src").resolve(name));
		Files.writeString(src.resolve("f.txt"), "new");
		Files.write(src.resolve("b.txt"), same);
		// The download targets dest's parent, so the shareable's folder of the same name lands on
		// the files prepared here.
		Path dest = Files.createDirectories(tmp.resolve("dest-" + name).resolve(name));
		Files.writeString(dest.resolve("f.txt"), "old");
		Files.write(dest.resolve("b.txt"), same);
		download(server.addDownload(src), dest.getParent(), mode, false);
		return dest;
	}

	@Test
	void renamesAFileThatExists() throws Throwable {
		Path dest = conflict("rename", DownloadConflictResolution.RENAME);
		// Both files are renamed, b.txt too even though its bytes match, so each completes as an
		// ".1" copy.
		assertEquals(2, totals().completedCount());
		assertEquals("old", Files.readString(dest.resolve("f.txt")));
		assertEquals("new", Files.readString(dest.resolve("f.1.txt")));
		assertEquals(Files.size(dest.resolve("b.txt")), Files.size(dest.resolve("b.1.txt")));
	}

	@Test
	void updatesOnlyAFileThatDiffers() throws Throwable {
		Path dest = conflict("update", DownloadConflictResolution.UPDATE);
		TransferResult t = totals();
		// b.txt has the same bytes and is skipped; only f.txt, which differs, is fetched.
		assertEquals(1, t.completedCount());
		assertEquals(1, t.skippedCount());
		assertEquals("new", Files.readString(dest.resolve("f.txt")));
	}

	@Test
	void overwritesAFileThatExists() throws Throwable {
		Path dest = conflict("overwrite", DownloadConflictResolution.OVERWRITE);
		assertEquals(2, totals().completedCount());
		assertEquals("new", Files.readString(dest.resolve("f.txt")));
		// Overwriting leaves no renamed copies beside the two files.
		assertEquals(List.of("b.txt", "f.txt"), list(dest));
	}

	@Test
	void skipsAFileThatExists() throws Throwable {
		Path dest = conflict("skip", DownloadConflictResolution.SKIP);
		assertEquals(2, totals().skippedCount());
		assertEquals("old", Files.readString(dest.resolve("f.txt")));
	}

	private static List<String> list(Path dir) throws Exception {
		try (Stream<Path> s = Files.list(dir)) {
			return s.map(p -> p.getFileName().toString()).sorted().toList();
		}
	}

	@Test
	void downloadsASubsetOfTheEntries() throws Throwable {
		Path src = source("subset", 4, 1000);
		Shareable sh = server.addDownload(src);
		ServerSession ss = new ServerSession(SharingToken.parse(sh.token()));
		assertTrue(ss.logon(null, null));
		ShareManifest m = (ShareManifest) ShareableRemote.resolveShareable(ss);
		// every entry but the first (empty-dir, in the stand-in's sorted numbering), as the browser collects them
		Set<Long> ids = new HashSet<>(new AssetIdCollector().listChildIds(ss, 0L, Set.of(1L)));
		Path dest = Files.createDirectories(tmp.resolve("dest-subset/subset"));
		DownloadJournal journal = TransferHistory.createDownload(ss.getConfig(), m, null, dest.toString(),
			DownloadConflictResolution.RENAME, ids.size(), 0);
		// The selection file is tied to the journal through the journal's file name.
		SelectionFile ssf = SelectionFile.createSelection(new LinkedList<>(ids), journal.getFileName());
		AssetDownloadTask.launchSubset(ss, journal, ssf);
		assertEquals(ids.size(), totals().completedCount());
		// empty-dir was left out of ids, so it is not created; it is removed from src before
		// comparing the trees.
		assertFalse(Files.exists(dest.resolve("empty-dir")));
		Files.delete(src.resolve("empty-dir"));
		assertSameTree(src, dest);
	}

	@Test
	void downloadsSupplementalFilesAndLicences() throws Throwable {
		Path src = source("supplemental", 2, 10);
		Path readme = Files.writeString(tmp.resolve("README.txt"), "read me first");
		Shareable sh = server.addDownload(src).supplemental(readme).licence("cc-by", "Attribution", "Give credit.");
		Path dest = Files.createDirectories(tmp.resolve("dest-supplemental"));
		download(sh, dest, DownloadConflictResolution.FAIL, false);
		assertEquals(0, totals().failedCount());
		// Supplemental files go under the share's folder in supplemental-files, and each licence
		// goes to licences/<name>.txt.
		Path sup = dest.resolve("supplemental/supplemental-files");
		assertEquals("read me first", Files.readString(sup.resolve("README.txt")));
		assertTrue(Files.readString(sup.resolve("licences/cc-by.txt")).contains("Give credit."));

		// again, failing on the supplemental file that exists: the download ends (it does not wait)
		download(sh, dest, DownloadConflictResolution.FAIL, false);
		assertEquals(1, totals().failedCount());
	}

	/** The server fails entry.next: the run ends (it does not wait), the error reported, the journal left to resume. */
	@Test
	void endsWhenTheNextEntryFails() throws Throwable {
		// A separate server, so the failing handler does not affect the shared one used by the
		// other tests.
		StandIn failing = new StandIn().start();
		failing.register("asset.shareable.self.download.entry.next", c -> {
			throw new Fault(Fault.NOT_AVAILABLE, "no next entry");
		});
		try {
			Path dest = Files.createDirectories(tmp.resolve("dest-next"));
			download(failing.addDownload(source("next", 2, 100)), dest, DownloadConflictResolution.FAIL, false);
			assertEquals(0, totals().completedCount());
			assertTrue(warning.startsWith("Cannot get next entry") && warning.contains("no next entry"), warning);
			assertFalse(task.getSpec().isFinished());
		} finally {
			failing.stop();
		}
	}

	/** Interrupted after f0.bin, whose content went after the listing (not found, which counts as done). */
	@Test
	void resumesAfterAnInterruption() throws Throwable {
		Path src = source("resume", 16, 50000);
		Path dest = Files.createDirectories(tmp.resolve("dest-resume"));
		Shareable sh = server.addDownload(src);
		ServerSession ss = new ServerSession(SharingToken.parse(sh.token()));
		assertTrue(ss.logon(null, null));
		ShareManifest m = (ShareManifest) ShareableRemote.resolveShareable(ss);
		// 19 = 17 files (16 plus sub/empty.txt) + the folders sub and empty-dir.
		assertEquals(19, new AssetIdCollector().listChildIds(ss, 0L, null).size());
		Files.delete(src.resolve("f0.bin"));
		Thread[] pause = new Thread[1];
		completing = "f0.bin";
		// Runs on the worker that reported f0.bin: cancel runs on its own thread, and this worker
		// spins until the task reports ready, so it takes no further entry first.
		afterComplete = () -> {
			AssetDownloadTask t = task;
			pause[0] = new Thread(t::cancel);
			pause[0].start();
			while (!t.isReady()) {
				Thread.onSpinWait();
			}
		};
		Downloader.download(m, ss, null, options(dest, DownloadConflictResolution.FAIL, false));
		// Waits, for at most 60 s, until the hook has run and the cancelling thread has finished.
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			while (pause[0] == null) {
				Thread.sleep(10);
			}
			pause[0].join();
		});

		// -history.resume in a later run: the journal read back from the history folder
		DownloadJournal first = task.getSpec();
		// Closed so that the journal can be reopened from its file in the history folder, as a
		// later run would do.
		first.closeFile();
		DownloadJournal journal = DownloadJournal.open(journalFile(first));
		// Entries finished by either count are treated as done.
		long done = journal.getCompletedCount() + journal.getOtherCompletedCount();
		assertEquals(1, journal.getNotFoundFiles());
		assertTrue(done < journal.getTotalCount(), "done " + done);
		assertFalse(AssetDownloadTask.launchAndResume(journal.getInfo(), journal).isReady());
		// The resumed run must complete exactly the entries not yet done.
		assertEquals(journal.getTotalCount() - done, totals().completedCount());
		assertSameTree(src, dest.resolve("resume"));
	}
}
