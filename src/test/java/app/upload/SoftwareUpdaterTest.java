/*
 * Compiles a small replacement command-line class, packs it into a higher-numbered jar next to an
 * older one in the folder that UpdateServices serves, and runs the launcher in a child JVM before
 * and after the update. Between the two launches, the in-process SoftwareUpdater checks for
 * updates, fetches the package it reports and places the jar in the updates folder of settings
 * rooted under the same home the child JVM uses. The second launch must run the class from that
 * jar. The finally block stops the server and clears the update folder and properties so that
 * other tests are not affected.
 */
package app.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandIn;
import standin.UpdateServices;

/** A newer jar on the stand-in's update folder is reported, fetched, installed and run by the launcher. */
class SoftwareUpdaterTest {

	@TempDir
	Path tmp;

	@Test
	void newerJarIsFoundFetchedInstalledAndRun() throws Exception {
		// The update jar: a command line that says where it runs from.
		Path src = Files.createDirectories(tmp.resolve("src/arc/mf/data/mover/cmdline"));
		// The class prints the simple name of the class loader that loaded it, which shows where
		// the launcher ran it from.
		Files.writeString(src.resolve("DataMoverCommandLineApp.java"), "package arc.mf.data.mover.cmdline;\n"
				+ "public class DataMoverCommandLineApp { public static void execute(String[] a) {\n"
				+ "  System.out.println(\"update 9.9.9 via \" + DataMoverCommandLineApp.class.getClassLoader().getClass().getSimpleName()); } }\n");
		Path classes = Files.createDirectories(tmp.resolve("classes"));
		// The system Java compiler returns 0 on success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(),
				src.resolve("DataMoverCommandLineApp.java").toString()));
		Path folder = Files.createDirectories(tmp.resolve("updates-server"));
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(folder.resolve("data_mover_9.9.9.jar")))) {
			jar.putNextEntry(new JarEntry("arc/mf/data/mover/cmdline/DataMoverCommandLineApp.class"));
			jar.write(Files.readAllBytes(classes.resolve("arc/mf/data/mover/cmdline/DataMoverCommandLineApp.class")));
		}
		// Written with a lower version number and plain-text content.
		Files.writeString(folder.resolve("data_mover_1.2.9.jar"), "older");

		UpdateServices.folder(folder);
		StandIn server = new StandIn().start();
		try {
			Path home = tmp.resolve("home");
			// The command line reports that it is out of date.
			String out = launch(home, server.port(), "-version");
			assertTrue(out.contains("out of date") && out.contains("Version: 1.2.10"), out);

			// Check and fetch, as the update window does.
			System.setProperty("software-updates-host", "127.0.0.1");
			System.setProperty("software-updates-port", String.valueOf(server.port()));
			// Roots settings under home at the same path that the default settings folder has
			// relative to user.home, matching what the child JVM started with -Duser.home=home
			// would use.
			DataMoverSettings.init(home.resolve(Paths.get(System.getProperty("user.home")).relativize(DataMoverSettings.getDefaultDir().toPath())).toString());
			Recorder rec = new Recorder();
			SoftwareUpdater.addListener(rec);
			SoftwareUpdater.checkForUpdatesNow(true);
			// Exactly one package is reported, the 9.9.9 one.
			assertEquals(1, rec.files.size());
			PackageRecord p = (PackageRecord) rec.files.get(0);
			assertEquals("9.9.9", p.getVersion());
			SoftwareUpdater.downloadUpgrade(p.getId(), p.getVersion());
			// The updater names the version it fetched through setCurrent.
			assertEquals("9.9.9", rec.current);
			assertTrue(new File(DataMoverSettings.getUpdatesDir(), "data_mover_9.9.9.jar").isFile());

			// The launcher runs the command line from the installed jar.
			out = launch(home, server.port(), "-version");
			assertTrue(out.contains("update 9.9.9 via JarFileClassLoader"), out);
		} finally {
			server.stop();
			UpdateServices.folder(null);
			System.clearProperty("software-updates-host");
			System.clearProperty("software-updates-port");
		}
	}

	/**
	 * Starts the launcher in a separate JVM on this test's class path, with user.home and the
	 * update server redirected, and returns its combined output.
	 */
	static String launch(Path home, int port, String... args) throws Exception {
		List<String> cmd = new java.util.ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", arc.mf.data.mover.DataMoverAppLauncherTest.classPath(), "-Duser.home=" + home,
				"-Dsoftware-updates-host=127.0.0.1", "-Dsoftware-updates-port=" + port, "arc.mf.data.mover.DataMoverAppLauncher"));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Closing stdin means the child never waits for input; its output is read to the end
		// before waitFor, so a full pipe cannot stall it.
		p.getOutputStream().close();
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), out);
		return out;
	}

	/** Records what the updater reports. */
	static class Recorder implements TransferListener2 {
		List files;
		String current;

		public void start() {
		}

		public void finish() {
		}

		public void cancel() {
		}

		public void setFiles(List files) {
			this.files = files;
		}

		public void addFile(String name, long size) {
		}

		public void setTotalSize(long size) {
		}

		public void setCurrent(String name) {
			current = name;
		}

		public void fail(String message) {
		}
	}
}
