/*
 * Runs the DataMover launcher as a separate java process for each command. The home directory is
 * under a temporary folder, and update checks point at a StandIn server started fresh for each
 * test. launch starts a process with the given standard input and sends its combined output to a
 * temporary file recorded in outputs; finish waits for the end and returns the exit status and
 * output as a Run. Tests assert on status 0 or 1, on phrases in the output, and on the files the
 * server received or the client wrote. Several tests stop the server mid-transfer from a replaced
 * service handler, then restart it on the same port to resume or retry the history.
 */
package arc.mf.data.mover;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.DownloadServices;
import standin.StandIn;
import standin.UploadServices;

/** Each command-line job, run as users run it: the launcher in a JVM of its own, against the stand-in server. */
public class DataMoverAppLauncherTest {

	@TempDir
	Path tmp;
	StandIn server;

	@BeforeEach
	void start() throws IOException {
		server = new StandIn().start();
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	/** The exit status and the output (stdout and stderr together) of a finished run. */
	record Run(int code, String out) {
	}

	/** Starts the launcher with the user's home in the temporary folder and the update server pointed at the stand-in. */
	Process launch(String input, String... args) throws IOException {
		// The child uses the same java binary as the tests. java.awt.headless=true keeps AWT from
		// needing a display.
		List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", classPath(), "-Duser.home=" + tmp.resolve("home"), "-Djava.awt.headless=true",
				"-Dsoftware-updates-host=127.0.0.1", "-Dsoftware-updates-port=" + server.port(),
				DataMoverAppLauncher.class.getName()));
		cmd.addAll(List.of(args));
		Path out = Files.createTempFile(tmp, "out", ".txt");
		// Output goes to a file rather than a pipe, so a run that writes a lot cannot block on a
		// full pipe while the test waits for it.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out.toFile()).start();
		// Standard input is written and closed at once, so the process sees end of input after the
		// given lines; for example, "guess\n" answers one password prompt.
		p.getOutputStream().write((input == null ? "" : input).getBytes(StandardCharsets.UTF_8));
		p.getOutputStream().close();
		outputs.put(p, out);
		return p;
	}

	/**
	 * Maps each launched process to its output file for output(); a new map exists for each test
	 * instance.
	 */
	final java.util.Map<Process, Path> outputs = new java.util.HashMap<>();

	Run run(String input, String... args) throws Exception {
		return finish(launch(input, args));
	}

	/** Waits up to 60 s for the launched run to end. */
	Run finish(Process p) throws Exception {
		// A run still alive after 60 s is killed, and the test fails with whatever it wrote.
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			fail("the run did not end: " + output(p));
		}
		return new Run(p.exitValue(), output(p));
	}

	/** The run's output, up to its first MB (a run that never ends may write without end). */
	String output(Process p) throws IOException {
		try (java.io.InputStream in = Files.newInputStream(outputs.get(p))) {
			// Only the first 1 << 20 = 1,048,576 bytes are read, so a run that keeps writing
			// cannot exhaust memory.
			return new String(in.readNBytes(1 << 20), StandardCharsets.UTF_8);
		}
	}

	/** This JVM's class path, including the entries of the test launcher's own class loaders. */
	public static String classPath() {
		StringBuilder sb = new StringBuilder(System.getProperty("java.class.path"));
		// Walks from this class's loader up through its parents, appending every URLClassLoader's
		// entries after java.class.path, so the child JVM also sees classes the test runner loaded
		// from elsewhere.
		for (ClassLoader cl = DataMoverAppLauncherTest.class.getClassLoader(); cl != null; cl = cl.getParent()) {
			if (cl instanceof URLClassLoader) {
				for (URL u : ((URLClassLoader) cl).getURLs()) {
					try {
						sb.append(File.pathSeparator).append(Paths.get(u.toURI()));
					} catch (Exception e) {
						// not a file
					}
				}
			}
		}
		return sb.toString();
	}

	static Path write(Path file, String text) throws IOException {
		Files.createDirectories(file.getParent());
		return Files.writeString(file, text);
	}

	/** The first file of that name under the folder, or null. */
	static Path find(Path root, String name) throws IOException {
		if (!Files.exists(root)) {
			return null;
		}
		try (Stream<Path> s = Files.walk(root)) {
			// Files.walk goes depth first, so the match returned is the first one in that walk,
			// not necessarily the shallowest.
			return s.filter(p -> p.getFileName().toString().equals(name)).findFirst().orElse(null);
		}
	}

	/** Waits up to 30 s for a file of that name under the folder. */
	static Path await(Path root, String name) throws Exception {
		// 300 tries 100 ms apart make the 30 s limit.
		for (int i = 0; i < 300; i++) {
			Path p = find(root, name);
			if (p != null) {
				return p;
			}
			Thread.sleep(100);
		}
		fail(name + " did not arrive under " + root);
		// Never reached, since fail throws.
		return null;
	}

	/** Three files of 4 MB (random bytes, seeded) in the folder. */
	static Path bigFiles(Path dir) throws IOException {
		Files.createDirectories(dir);
		for (int i = 0; i < 3; i++) {
			// Each file is 4 << 20 = 4,194,304 bytes, seeded by its index, so every run makes the
			// same three files.
			byte[] b = new byte[4 << 20];
			new Random(i).nextBytes(b);
			Files.write(dir.resolve("big" + i + ".bin"), b);
		}
		return dir;
	}

	static void assertSameFiles(Path src, Path dest) throws IOException {
		for (int i = 0; i < 3; i++) {
			Path f = src.resolve("big" + i + ".bin");
			// Received files are looked up by name anywhere under dest, so the folder they are
			// nested in does not matter.
			assertArrayEquals(Files.readAllBytes(f), Files.readAllBytes(find(dest, f.getFileName().toString())), f.toString());
		}
	}

	@Test
	void helpAndVersion() throws Exception {
		// -help and -version need no token and end with status 0.
		Run help = run(null, "-help");
		assertEquals(0, help.code(), help.out());
		assertTrue(help.out().contains("DataMover [version: 1.2.10]"), help.out());
		assertTrue(help.out().contains("-upload-args"), help.out());

		Run version = run(null, "-version");
		assertEquals(0, version.code(), version.out());
		assertTrue(version.out().contains("Data Mover: Version: 1.2.10"), version.out());
		assertFalse(version.out().contains("out of date"), version.out());

		// An -exists value the launcher does not accept stops the run at start with status 1.
		Run bad = run(null, "-exists", "sometimes", "-download");
		assertEquals(1, bad.code(), bad.out());
		assertTrue(bad.out().contains("Cannot start"), bad.out());

		// One positional argument more than a download takes also ends with status 1.
		Run extra = run(null, "-download", "token", "folder", "extra");
		assertEquals(1, extra.code(), extra.out());
	}

	@Test
	void infoDescribesTheShareable() throws Exception {
		// The token names a download shareable over a folder holding one file, titled Results.
		String token = server.addDownload(write(tmp.resolve("share/a.txt"), "hello").getParent()).name("Results").token();
		Run r = run(null, "-info", token);
		assertEquals(0, r.code(), r.out());
		assertTrue(r.out().contains("Shareable type: Download"), r.out());
		assertTrue(r.out().contains("Results"), r.out());
	}

	@Test
	void uploadSendsFilesAndWritesCsv() throws Exception {
		Path in = tmp.resolve("in");
		String token = server.addUpload(in)
				.uploadArgs("<definition><element name=\"title\" type=\"string\"/></definition>").token();
		write(tmp.resolve("src/a.txt"), "alpha");
		write(tmp.resolve("src/sub/b.txt"), "beta");
		write(tmp.resolve("src/c,d/c.txt"), "gamma");
		Path csv = tmp.resolve("report.csv");
		// -upload-args title=today supplies the one element the shareable's definition declares.
		Run r = run(null, "-upload", "-v", "-csv", csv.toString(), "-upload-args", "title=today", token, tmp.resolve("src").toString());
		assertEquals(0, r.code(), r.out());
		assertEquals("alpha", Files.readString(find(in, "a.txt")));
		assertEquals("beta", Files.readString(find(in, "b.txt")));
		assertTrue(Files.readString(csv).contains("b.txt"), Files.readString(csv));
		// a directory's row quotes its path as a file's does, so the comma stays in one column
		assertTrue(Files.readString(csv).contains("c,d\","), Files.readString(csv));

		Files.createDirectories(tmp.resolve("empty"));
		// With -stop-if-no-files, a source with no files ends the run with status 1.
		Run none = run(null, "-upload", "-stop-if-no-files", token, tmp.resolve("empty").toString());
		assertEquals(1, none.code(), none.out());
	}

	@Test
	void watchUploadsWhatChangesAndHoldsTheLock() throws Exception {
		Path in = tmp.resolve("in");
		String token = server.addUpload(in).token();
		Path src = Files.createDirectories(tmp.resolve("src"));
		write(src.resolve("first.txt"), "1");
		// The watch keeps the process alive, so launch is used instead of run, and the process is
		// killed in finally.
		Process p = launch(null, "-upload", "-watch", "-show-watch-details", token, src.toString());
		try {
			await(in, "first.txt");
			write(src.resolve("second.txt"), "2");
			await(in, "second.txt");
			// A second launcher started while the watcher runs must be refused with status 1.
			Run second = run(null, "-history.list");
			assertEquals(1, second.code(), second.out());
			assertTrue(second.out().contains("Only one instance"), second.out());
		} finally {
			// waitFor makes sure the process is gone before the next launcher is started.
			p.destroyForcibly().waitFor();
		}
		// The watch history stays incomplete, and resuming it watches again.
		Run list = run(null, "-history.list");
		assertTrue(list.out().contains("[0]: upload") && list.out().contains("[incomplete]"), list.out());
		// Index 0 is the watch history listed just above.
		Process resumed = launch(null, "-history.resume", "0");
		try {
			write(src.resolve("third.txt"), "3");
			await(in, "third.txt");
		} finally {
			resumed.destroyForcibly().waitFor();
		}
	}

	/** The stand-in stops while the first file is sent: every file fails, the history stays, its resume ends, and its retry sends the rest. */
	@Test
	void anUploadCutOffByTheServerFailsAndIsRetried() throws Exception {
		Path in = tmp.resolve("in");
		String token = server.addUpload(in).token();
		Path src = bigFiles(tmp.resolve("src"));
		CountDownLatch cut = new CountDownLatch(1);
		// The replaced handler stores only the first 1 MB of the entry, signals cut, then stalls
		// for 60 s, so the client is mid-upload when the server stops.
		server.register("asset.shareable.self.upload.entry.append", c -> {
			Files.write(in.resolve(c.arg("path")), c.nextInput().readNBytes(1 << 20));
			cut.countDown();
			Thread.sleep(60_000);
		});
		Process p = launch(null, "-upload", token, src.toString());
		assertTrue(cut.await(30, TimeUnit.SECONDS));
		// The port is kept so the server can come back on the same address later.
		int port = server.port();
		server.stop();
		Run failed = finish(p);
		assertEquals(1, failed.code(), failed.out());
		// All three files must count as failed in the summary.
		assertTrue(failed.out().contains("Failed:       3,"), failed.out());
		Run list = run(null, "-history.list");
		assertTrue(list.out().contains("[0]: upload") && list.out().contains("[incomplete]"), list.out());

		// The normal handler is put back before the restart, so the retry stores whole files.
		server.register("asset.shareable.self.upload.entry.append", UploadServices::append);
		server.start(port);
		// The resume's status is not checked; the retry after it must end with 0 and leave all
		// three files complete.
		run(null, "-history.resume", "0");
		Run retry = run(null, "-history.retry", "0");
		assertEquals(0, retry.code(), retry.out());
		assertSameFiles(src, in);
	}

	@Test
	void downloadFetchesTheShareable() throws Exception {
		Path share = tmp.resolve("share");
		write(share.resolve("a.txt"), "alpha");
		write(share.resolve("sub/b.txt"), "beta");
		String token = server.addDownload(share).token();
		Path dest = tmp.resolve("dest");
		Path csv = tmp.resolve("report.csv");
		Run r = run(null, "-download", "-mkdir", "-exists", "overwrite", "-csv", csv.toString(), token, dest.toString());
		assertEquals(0, r.code(), r.out());
		assertEquals("beta", Files.readString(find(dest, "b.txt")));
		assertTrue(Files.readString(csv).contains("a.txt"), Files.readString(csv));

		Run missing = run(null, "-download", token, tmp.resolve("nowhere").toString());
		assertEquals(1, missing.code(), missing.out());
	}

	/** The stand-in stops while the second file is sent: the run ends (it does not ask for the next entry forever), the history stays, and its resume and retry fetch the rest. */
	@Test
	void aDownloadCutOffByTheServerEndsAndIsResumed() throws Exception {
		Path share = bigFiles(tmp.resolve("share"));
		String token = server.addDownload(share).token();
		AtomicInteger gets = new AtomicInteger();
		CountDownLatch cut = new CountDownLatch(1);
		// The second get signals cut and stalls, so the download stops after the first file has
		// been requested.
		server.register("asset.shareable.self.download.entry.get", c -> {
			if (gets.incrementAndGet() == 2) {
				cut.countDown();
				Thread.sleep(60_000);
			}
			DownloadServices.get(c);
		});
		Path dest = tmp.resolve("dest");
		Process p = launch(null, "-download", "-mkdir", token, dest.toString());
		assertTrue(cut.await(30, TimeUnit.SECONDS));
		int port = server.port();
		server.stop();
		Run failed = finish(p);
		assertEquals(1, failed.code(), failed.out());
		assertTrue(failed.out().contains("Cannot get next entry"), failed.out());
		Run list = run(null, "-history.list");
		assertTrue(list.out().contains("[0]: download") && list.out().contains("[incomplete]"), list.out());

		server.start(port);
		// Here the resume itself must succeed, and a retry after it must also end with status 0.
		Run resume = run(null, "-history.resume", "0");
		assertEquals(0, resume.code(), resume.out());
		Run retry = run(null, "-history.retry", "0");
		assertEquals(0, retry.code(), retry.out());
		assertSameFiles(share, dest);
	}

	@Test
	void passwordIsAskedOnTheConsole() throws Exception {
		write(tmp.resolve("share/a.txt"), "alpha");
		String token = server.addDownload(tmp.resolve("share")).password("secret").token();
		// The password is read from standard input after a "Password:" prompt; a wrong one ends
		// the run with status 1.
		Run wrong = run("guess\n", "-download", "-mkdir", token, tmp.resolve("dest").toString());
		assertEquals(1, wrong.code(), wrong.out());
		assertTrue(wrong.out().contains("Password:"), wrong.out());

		Run right = run("secret\n", "-download", "-mkdir", token, tmp.resolve("dest").toString());
		assertEquals(0, right.code(), right.out());
		assertNotNull(find(tmp.resolve("dest"), "a.txt"));
	}

	@Test
	void historyOfAFailedDownloadIsListedDescribedRetriedAndDeleted() throws Exception {
		Path share = tmp.resolve("share");
		write(share.resolve("a.txt"), "alpha");
		write(share.resolve("b.txt"), "beta");
		String token = server.addDownload(share).token();
		Path dest = tmp.resolve("dest");
		// b.txt is there already, and -exists fail makes it a failure: the history stays.
		Path b = write(dest.resolve("share/b.txt"), "old");
		Run first = run(null, "-download", "-exists", "fail", token, dest.toString());
		assertEquals(1, first.code(), first.out());

		Run list = run(null, "-history.list");
		assertEquals(0, list.code(), list.out());
		assertTrue(list.out().contains("[0]: download") && list.out().contains("[incomplete]"), list.out());
		Run describe = run(null, "-history.describe", "0");
		assertEquals(0, describe.code(), describe.out());
		assertTrue(describe.out().contains("Failed:"), describe.out());

		// Removing the conflicting file lets the retry write b.txt with the share's content.
		Files.delete(b);
		Run retry = run(null, "-history.retry", "0");
		assertEquals(0, retry.code(), retry.out());
		assertEquals("beta", Files.readString(b));

		// Answering no to the purge ends with status 1, and yes ends with 0.
		Run keep = run(null, "-history.completed.all.delete", "no");
		assertEquals(1, keep.code(), keep.out());
		Run purge = run(null, "-history.completed.all.delete", "yes");
		assertEquals(0, purge.code(), purge.out());

		write(b, "old");
		// A fresh failing download leaves a new history at index 0, which -history.delete then
		// removes.
		assertEquals(1, run(null, "-download", "-exists", "fail", token, dest.toString()).code());
		Run delete = run(null, "-history.delete", "0");
		assertEquals(0, delete.code(), delete.out());
		Run none = run(null, "-history.list");
		assertTrue(none.out().contains("There are 0 histories"), none.out());
		// Deleting an index that no longer exists ends with status 1.
		Run missing = run(null, "-history.delete", "0");
		assertEquals(1, missing.code(), missing.out());
	}

	@Test
	void settingsSwitchUsesAnotherDirectory() throws Exception {
		Path dir = tmp.resolve("other-settings");
		// -settings points the launcher at another directory; even a plain listing must leave
		// settings.xml and a history folder there.
		Run r = run(null, "-settings", dir.toString(), "-history.list");
		assertEquals(0, r.code(), r.out());
		assertTrue(r.out().contains("There are 0 histories"), r.out());
		assertTrue(Files.exists(dir.resolve("settings.xml")));
		assertTrue(Files.exists(dir.resolve("history")));
	}
}
