package app.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstanceLauncherTest {

	@Test
	void laterStartIsForwardedToTheFirstInstance(@TempDir Path dir) throws Exception {
		DataMoverSettings.init(dir.toString());
		// No first instance yet: the later start cannot forward and shows its own window.
		assertFalse(InstanceLauncher.sendLaunch("arcio://nobody"));

		BlockingQueue<String> got = new LinkedBlockingQueue<>();
		InstanceLauncher.startListening(new LaunchHandler() {
			public void onLaunch(String commandLine) {
				got.add(commandLine);
			}

			public void onActivate() {
				got.add("activate");
			}
		});
		assertTrue(InstanceLauncher.sendLaunch("arcio://host/t\u00e9ken"));
		assertEquals("arcio://host/t\u00e9ken", got.poll(5, TimeUnit.SECONDS));
		assertTrue(InstanceLauncher.sendPing());
		assertEquals("activate", got.poll(5, TimeUnit.SECONDS));
	}
}
