/*
 * Runs upload jobs end to end inside this JVM against a StandIn server. Each test builds a seeded
 * source tree, registers an upload shareable, starts Uploader as the command line would and waits
 * for the reporter's totals, then compares the tree received in the server's folder byte for byte.
 * A listener installed once in start captures each announced UploadJob and attaches an
 * UploadReporter, so the static job and reporter fields hold the newest job. Tests run in the
 * order given by @Order. Later tests replace the server's append handler to corrupt or stall one
 * entry, and restore the default handler in finally so the following tests see a normal server.
 */
package app.upload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Shareable;
import standin.StandIn;
import standin.UploadServices;

/**
 * The upload jobs, each through Uploader as the command line calls it (or the history resume and retry
 * actions), against the stand-in server; the uploaded files must arrive with the same bytes.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UploadJobsTest {

	/**
	 * Name of the server service that receives file bytes; tests swap its handler to inject
	 * failures.
	 */
	private static final String APPEND = "asset.shareable.self.upload.entry.append";

	@TempDir
	static Path tmp;
	static StandIn server;
	/**
	 * Written by the event listener and read by the test thread, so both are volatile.
	 */
	static volatile UploadJob job;
	static volatile UploadReporter reporter;

	@BeforeAll
	static void start() throws Exception {
		DataMoverSettings.init(tmp.resolve("settings").toString());
		// The transfer queue is started once for the whole class, before any job is queued.
		TransferQueue.start(2, 4);
		// Each UploadJob announced gets a fresh reporter attached, replacing the fields set for
		// the previous job.
		TransferEvents.addListener(t -> {
			if (t instanceof UploadJob) {
				job = (UploadJob) t;
				reporter = new UploadReporter(job, new TransferOptions());
				job.addListener(reporter);
			}
		});
		server = new StandIn().start();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/** A folder of files (random bytes, seeded) with a sub-folder and an empty folder. */
	static Path source(String name, int files, int size) throws Exception {
		Path src = tmp.resolve("src").resolve(name);
		// Seeding with the name's hash makes each named tree identical on every run.
		Random r = new Random(name.hashCode());
		for (int i = 0; i < files; i++) {
			byte[] b = new byte[size + i];
			r.nextBytes(b);
			// Sizes grow by one byte per file (size, size+1, ...), and odd indexes go under sub:
			// with 7 files, f0, f2, f4 and f6 sit at the top and f1, f3 and f5 in sub.
			Path f = src.resolve(i % 2 == 0 ? "f" + i + ".bin" : "sub/f" + i + ".bin");
			Files.createDirectories(f.getParent());
			Files.write(f, b);
		}
		// The empty folder checks that a directory with no files is still created at the
		// destination.
		Files.createDirectories(src.resolve("empty"));
		return src;
	}

	static ServerSession logon(Shareable sh) throws Exception {
		ServerSession ss;
		try {
			ss = new ServerSession(SharingToken.parse(sh.token()));
		} catch (Throwable t) {
			throw new AssertionError(t);
		}
		// A one-element array lets the anonymous callback record the error for the assertion
		// message, since locals captured by an inner class must be effectively final.
		Throwable[] failure = new Throwable[1];
		assertTrue(ss.logon(null, new ConnectionCallback() {
			public void onSuccess() {
			}

			public void onException(Throwable error) {
				failure[0] = error;
			}

			public void onFailure(String message, Throwable error) {
				failure[0] = new Exception(message, error);
			}
		}), () -> "logon: " + failure[0]);
		// This session becomes the one DictionaryService uses before the upload starts.
		DictionaryService.getInstance().setConnection(ss);
		return ss;
	}

	static TransferOptions options(Path... sources) {
		TransferOptions o = new TransferOptions();
		o.includes = new ArrayList();
		for (Path p : sources) {
			o.includes.add(p.toString());
		}
		return o;
	}

	/** Starts the upload as the command line does; returns once the scan is done and the job started. */
	static UploadJob upload(Shareable sh, TransferOptions o) throws Exception {
		ServerSession ss = logon(sh);
		Uploader.getInstance().upload((UploadSpec) ShareableRemote.resolveShareable(ss), ss, ss.getPassword(), o, null);
		// The returned job is read from the field the listener sets, not from the upload call.
		return job;
	}

	/** Waits for the end of the job's upload and returns its totals. */
	static TransferResult totals() {
		// The reporter is copied to a local first, so a later job replacing the field cannot
		// change which reporter is awaited.
		UploadReporter r = reporter;
		// assertTimeoutPreemptively runs getTotals on another thread and aborts after 60 s, so a
		// job that never ends fails the test instead of hanging it.
		return assertTimeoutPreemptively(Duration.ofSeconds(60), r::getTotals);
	}

	/** Every directory, file (same bytes) and symlink (same referent) of src is at dst. */
	static void assertSameTree(Path src, Path dst) throws Exception {
		try (Stream<Path> s = Files.walk(src)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				Path q = dst.resolve(src.relativize(p).toString());
				// Links are tested first because Files.isDirectory follows links; a link to a
				// folder would otherwise be checked as the folder it points to. readSymbolicLink
				// compares the stored targets, so relative targets must match exactly.
				if (Files.isSymbolicLink(p)) {
					assertEquals(Files.readSymbolicLink(p), Files.readSymbolicLink(q), p.toString());
				} else if (Files.isDirectory(p)) {
					assertTrue(Files.isDirectory(q), q.toString());
				} else {
					// A missing file at dst makes readAllBytes throw, which also fails the test.
					assertArrayEquals(Files.readAllBytes(p), Files.readAllBytes(q), q.toString());
				}
			}
		}
	}

	@Test
	@Order(1)
	void filesAndFolders() throws Exception {
		// Seven files of 700,000 to 700,006 bytes: four at the top and three under sub.
		Path src = source("tree", 7, 700_000);
		Path single = Files.write(tmp.resolve("src").resolve("single.txt"), "one file".getBytes());
		// The .tmp file matches the reject restriction set on the shareable below, so it must not
		// reach the server.
		Path skipped = Files.write(src.resolve("sub/skip.tmp"), "not sent".getBytes());
		Path out = tmp.resolve("out1");
		Shareable sh = server.addUpload(out).restrictions("<restriction action=\"reject\"><pattern>.*\\.tmp</pattern></restriction>");
		upload(sh, options(src, single));
		TransferResult t = totals();
		assertEquals(0, t.failedCount());
		assertFalse(Files.exists(out.resolve("tree/sub/skip.tmp")));
		// It is removed from the source before the trees are compared, since assertSameTree would
		// otherwise look for it at the destination.
		Files.delete(skipped);
		assertSameTree(src, out.resolve("tree"));
		// A single file given as a source lands at the top of the destination, beside the tree
		// folder.
		assertArrayEquals(Files.readAllBytes(single), Files.readAllBytes(out.resolve("single.txt")));
		// Both sources go out in one upload, counted once by the server.
		assertEquals(1, sh.uploads.get());
	}

	@Test
	@Order(2)
	void uploadArgumentsAreCheckedAgainstTheDictionary() throws Exception {
		Path src = source("args", 2, 100);
		Path out = tmp.resolve("out2");
		Shareable sh = server.addUpload(out).uploadArgs("<definition><element name=\"colour\" type=\"string\" dictionary=\"colours\"/>"
			+ "</definition><dictionary name=\"colours\"><term>red</term><term>blue</term></dictionary>");
		// The colour goes through the options' excludes list as a NamedEntry. Green is not a term
		// of the colours dictionary, so the upload must be refused before anything starts on the
		// server, leaving the count at zero.
		TransferOptions bad = options(src);
		bad.excludes = List.of(new NamedEntry("colour", "green"));
		assertThrows(Throwable.class, () -> upload(sh, bad));
		assertEquals(0, sh.uploads.get());
		TransferOptions good = options(src);
		good.excludes = List.of(new NamedEntry("colour", "red"));
		upload(sh, good);
		assertEquals(0, totals().failedCount());
		assertSameTree(src, out.resolve("args"));
		// The job's first item is expected to be the checked argument, holding the value given.
		assertEquals("red", ((NamedEntry) job.getItems().get(0)).getValue());
	}

	@Test
	@Order(3)
	void symlinksFollowedOrNot() throws Exception {
		Path src = source("links", 3, 1000);
		Files.createSymbolicLink(src.resolve("to-file"), Paths.get("f0.bin"));
		Files.createSymbolicLink(src.resolve("to-dir"), Paths.get("sub"));
		Path out = tmp.resolve("out3");
		// Without recursive, links are sent as links: the destination must hold the same relative
		// targets, to-file pointing at f0.bin and to-dir at sub.
		upload(server.addUpload(out), options(src));
		assertEquals(0, totals().failedCount());
		assertSameTree(src, out.resolve("links"));
		assertTrue(Files.isSymbolicLink(out.resolve("links/to-dir")));

		Path followed = tmp.resolve("out3f");
		TransferOptions o = options(src);
		// With recursive set, links are followed: to-file arrives as a copy of f0.bin and to-dir
		// as a copy of the sub folder.
		o.recursive = true;
		upload(server.addUpload(followed), o);
		assertEquals(0, totals().failedCount());
		assertFalse(Files.isSymbolicLink(followed.resolve("links/to-file")));
		assertArrayEquals(Files.readAllBytes(src.resolve("f0.bin")), Files.readAllBytes(followed.resolve("links/to-file")));
		assertSameTree(src.resolve("sub"), followed.resolve("links/to-dir"));
	}

	/** The upload ends the program with status 1 (and nothing is begun on the server). */
	static void assertExits(Shareable sh, TransferOptions o) {
		SecurityManager before = System.getSecurityManager();
		// A SecurityManager whose checkExit throws turns System.exit into an exception carrying
		// the status, so this JVM survives to check it. checkPermission allows everything else,
		// including restoring the previous manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			SecurityException e = assertThrows(SecurityException.class, () -> upload(sh, o));
			assertEquals("exit 1", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The server must not have begun an upload.
		assertEquals(0, sh.uploads.get());
	}

	@Test
	@Order(4)
	void aScanOverTheMaximumSizeIsNotUploaded() throws Exception {
		Path src = source("big", 2, 100);
		// Two files of 100 and 101 bytes total 201, above the shareable's maxSize of 150, so the
		// scan ends the program with status 1.
		assertExits(server.addUpload(tmp.resolve("out4b")).maxSize(150), options(src));
	}

	/** The history file, reloaded as the next start of the program does. */
	static UploadSession reload(UploadJob j) throws Exception {
		// The file is taken before the spec is closed, and it is then opened again as a new
		// session, as the next start of the program would open it.
		File f = j.getSpec().getFile();
		j.getSpec().closeFile();
		return UploadSession.open(f);
	}

	@Test
	@Order(5)
	void retryOfFailures() throws Exception {
		Path src = source("retry", 4, 5000);
		Path out = tmp.resolve("out5");
		Shareable sh = server.addUpload(out);
		AtomicInteger spoiled = new AtomicInteger();
		server.register(APPEND, c -> {
			// Only the first append for f2.bin is spoiled: its bytes are read and dropped, and the
			// reply gives size 1 and csum 1, which the client must count as a failure. Later
			// appends, including the retry, go to the normal handler.
			if (c.arg("path").endsWith("f2.bin") && spoiled.getAndIncrement() == 0) {
				// The input is drained so the request body is consumed even though nothing is
				// stored.
				c.nextInput().transferTo(java.io.OutputStream.nullOutputStream());
				c.result().add("size", 1).add("csum", 1);
			} else {
				UploadServices.append(c);
			}
		});
		try {
			upload(sh, options(src));
			assertEquals(1, totals().failedCount());
			UploadSession history = reload(job);
			assertEquals(1, history.getBlockCount());
			// The retry runs on a fresh logon; the listener captures its new job, so totals waits
			// on the retry rather than on the first upload.
			new RetryFailedTransferAction(history).execute(history.getUploadSpec(), logon(sh), options(src));
			assertEquals(0, totals().failedCount());
			assertSameTree(src, out.resolve("retry"));
		} finally {
			// The default handler is put back even if an assertion fails, so later tests see a
			// normal server.
			server.register(APPEND, UploadServices::append);
		}
	}

	@Test
	@Order(6)
	void resumeAfterAnInterruption() throws Exception {
		// Eight files: four at the top and four under sub.
		Path src = source("resume", 8, 20_000);
		Path out = tmp.resolve("out6");
		Shareable sh = server.addUpload(out);
		AtomicInteger appends = new AtomicInteger();
		CountDownLatch reached = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		Set<String> before = ConcurrentHashMap.newKeySet();
		Set<String> after = ConcurrentHashMap.newKeySet();
		AtomicBoolean resumed = new AtomicBoolean();
		// The first three appends pass. The fourth and every later one signals reached, then
		// blocks on release until the test has cancelled the job, so the first run can complete
		// only part of the tree. Once released, the latch no longer blocks.
		server.register(APPEND, c -> {
			if (appends.incrementAndGet() > 3) {
				reached.countDown();
				release.await();
			}
			UploadServices.append(c);
			(resumed.get() ? after : before).add(c.arg("path"));
		});
		try {
			UploadJob first = upload(sh, options(src));
			assertTrue(reached.await(30, TimeUnit.SECONDS));
			// Cancelling on another thread leaves the test thread free to release the held append
			// once the job reports isReady.
			Thread interrupt = new Thread(first::cancel);
			interrupt.start();
			while (!first.isReady()) {
				Thread.sleep(10);
			}
			release.countDown();
			interrupt.join(30_000);
			// Fewer than eight paths stored shows the interruption came before the whole tree was
			// sent.
			assertTrue(before.size() < 8, "sent before the interruption: " + before);

			resumed.set(true);
			UploadSession history = reload(first);
			new ResumeTransferAction(history).execute(history.getUploadSpec(), logon(sh), options(src));
			assertEquals(0, totals().failedCount());
			assertSameTree(src, out.resolve("resume"));
			// Paths stored before the interruption must not be appended again on resume: the
			// intersection of the two sets has to be empty.
			after.retainAll(before);
			assertTrue(after.isEmpty(), "sent again: " + after);
		} finally {
			server.register(APPEND, UploadServices::append);
		}
	}
}
