/*
 * Exercises TransferHistory persistence under a settings directory set by DataMoverSettings.init.
 * Download journals are created, given item outcomes and closed, then read back through loadAll,
 * purged by HistoryCommands.deleteCompleted and exported as a CSV report. Each test initialises
 * its own settings directory, so the histories written by one test are not listed by the other.
 * The download helper builds the token, manifest and journal that both tests use.
 */
package app.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.mf.data.mover.transfer.DownloadConflictResolution;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** History files: written during a transfer, reloaded and purged; the CSV report. */
class TransferHistoryTest {

	@TempDir
	Path tmp;

	/**
	 * passwordProtected sets both the token's flag and whether the password "secret" is stored
	 * with the journal, and historyIsWrittenReloadedAndPurged reads both back.
	 */
	private DownloadJournal download(long shareId, String name, boolean passwordProtected) throws IOException {
		SharingToken token = new SharingToken("http", "127.0.0.1", 8443, passwordProtected, "payload-" + shareId);
		ShareManifest manifest = new ShareManifest(null, shareId, new Server(7L), name, "about " + name, null, null,
				null, null, 2, 150);
		return TransferHistory.createDownload(token, manifest, passwordProtected ? "secret" : null,
				tmp.resolve("dest").toString(), DownloadConflictResolution.RENAME, 2, 150);
	}

	private static List<TransferHistory> reload() throws IOException {
		List<TransferHistory> all = new ArrayList<TransferHistory>();
		// loadAll hands each history to the consumer in turn; the assertions on index 0 and 1
		// depend on the order of this list.
		TransferHistory.loadAll(all::add);
		return all;
	}

	@Test
	void historyIsWrittenReloadedAndPurged() throws Exception {
		DataMoverSettings.init(Files.createDirectories(tmp.resolve("settings-h")).toString());
		DownloadJournal done = download(42L, "photos", true);
		long r = done.startDownloadWith(101L, "a.txt", 100L, null);
		done.completeDownload(r, 100L, null);
		done.finish();
		done.closeFile();
		// The short pause gives the second journal a later start than the first, and the test
		// expects reload order to follow it: share 42 first, then 43.
		Thread.sleep(5);
		DownloadJournal open = download(43L, "docs", false);
		// This journal is closed without finish, so it reloads as unfinished and is expected to
		// survive the purge.
		open.closeFile();

		List<TransferHistory> all = reload();
		assertEquals(2, all.size());
		TransferHistory first = all.get(0);
		assertEquals(42L, first.getTransfer().getShareId());
		assertTrue(first.isFinished());
		assertTrue(first.getInfo().isPasswordProtected());
		assertEquals("secret", first.getPassword());
		assertFalse(all.get(1).isFinished());
		assertFalse(all.get(1).getInfo().isPasswordProtected());
		// Each reloaded history is closed before deleteCompleted runs, as the journals above were.
		for (TransferHistory x : all) {
			x.closeFile();
		}

		// -history.completed.all.delete yes: only the finished one goes
		assertEquals(1, HistoryCommands.deleteCompleted());
		assertEquals(43L, reload().get(0).getTransfer().getShareId());
	}

	@Test
	void csvReportListsEveryItem() throws Exception {
		DataMoverSettings.init(Files.createDirectories(tmp.resolve("settings-c")).toString());
		DownloadJournal d = download(44L, "report", false);
		long a = d.startDownloadWith(101L, "a.txt", 100L, 0xABCL);
		d.completeDownload(a, 100L, 0xABCL);
		long b = d.startDownloadWith(102L, "b.txt", 50L, null);
		d.markFailed(b, 50L, new IOException("lost"));
		File csv = d.exportCsv();
		try {
			List<String> lines = Files.readAllLines(csv.toPath());
			assertEquals("id,type,path,size,crc-32,state", lines.get(0));
			// The CRC 0xABC is expected back as upper-case hex ABC in the crc-32 column, while the
			// failed item, started with a null CRC, leaves that column empty.
			assertTrue(lines.get(1).startsWith("101,file,") && lines.get(1).endsWith("a.txt,100,ABC,complete"), lines.get(1));
			assertTrue(lines.get(2).startsWith("102,file,") && lines.get(2).endsWith("b.txt,50,,failed"), lines.get(2));
			// Three lines means the header plus one row per item.
			assertEquals(3, lines.size());
		} finally {
			// Cleanup sits in finally, so a failing assertion still deletes the report and closes
			// the journal.
			csv.delete();
			d.closeFile();
		}
	}
}
