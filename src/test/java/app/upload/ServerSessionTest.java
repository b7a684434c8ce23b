/*
 * Each test starts a fresh StandIn server on loopback and stops it afterwards, so registered
 * handlers and shareables do not carry over between tests. A ServerSession is built from the
 * parsed token of a shareable, logged on through the shared callback, and then used to resolve the
 * shareable or run requests. The callback writes failure messages into failure, where the password
 * test reads them.
 */
package app.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Random;
import java.util.zip.CRC32;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import standin.Shareable;
import standin.StandIn;

/** A ServerSession talks to the stand-in server over loopback: logon, password failure, session renewal, chunked input. */
@Timeout(60)
class ServerSessionTest {

	@TempDir
	Path dir;
	StandIn server;
	/**
	 * Last failure text reported by callback; it stays null while logons succeed.
	 */
	String failure;

	final ConnectionCallback callback = new ConnectionCallback() {
		@Override
		public void onSuccess() {
		}

		@Override
		public void onException(Throwable error) {
			failure = String.valueOf(error);
		}

		@Override
		public void onFailure(String message, Throwable error) {
			failure = message;
		}
	};

	@BeforeEach
	void start() throws IOException {
		server = new StandIn().start();
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	private ServerSession session(Shareable share) throws Throwable {
		return new ServerSession(SharingToken.parse(share.token()));
	}

	@Test
	void describesAnUploadAndADownloadShareable() throws Throwable {
		Files.createDirectories(dir.resolve("down/sub"));
		Files.write(dir.resolve("down/a.txt"), new byte[10]);
		Files.write(dir.resolve("down/sub/b.bin"), new byte[5]);
		// validTo(new Date(0)) gives the shareable an end date long past, which the manifest
		// reports through isNotValidTo.
		Shareable down = server.addDownload(dir.resolve("down")).terms("Be kind").validTo(new Date(0));
		Shareable up = server.addUpload(dir.resolve("up")).maxSize(1000)
			.uploadArgs("<definition><element name=\"title\" type=\"string\"/></definition>");
		ServerSession session = session(down);
		assertTrue(session.logon(null, callback));
		ShareManifest manifest = (ShareManifest) ShareableRemote.resolveShareable(session);
		// down holds one folder (sub) and two files, so the sizes are 10 + 5 = 15 bytes.
		assertEquals(1, manifest.getCollectionCount());
		assertEquals(2, manifest.getNonCollectionCount());
		assertEquals(15, manifest.getTotalSize());
		assertEquals("Be kind", manifest.getTermsOfUse().getText());
		assertTrue(manifest.isNotValidTo());
		session = session(up);
		assertTrue(session.logon(null, callback));
		UploadSpec spec = (UploadSpec) ShareableRemote.resolveShareable(session);
		assertTrue(spec.hasArgs());
		assertEquals(1000L, spec.getMaxSize());
		assertEquals(up.name(), spec.getName());
	}

	@Test
	void wrongPasswordFailsAsAuthenticationFailure() throws Throwable {
		Shareable share = server.addUpload(dir.resolve("in")).password("secret");
		ServerSession session = session(share);
		// A wrong password makes logon return false and reaches callback.onFailure with the
		// message checked below; the same session can then log on with the right password.
		assertFalse(session.logon("wrong", callback));
		assertEquals("Authentication failure", failure);
		assertTrue(session.logon("secret", callback));
	}

	@Test
	void expiredSessionIsRenewedAndTheCallRepeated() throws Throwable {
		ServerSession session = session(server.addDownload(dir));
		assertTrue(session.logon(null, callback));
		// All sessions are expired after logon, so the next request must renew the session and
		// repeat the call to obtain its reply.
		server.expireSessions();
		XmlElement reply = session.newRequest("asset.shareable.self.describe").execute();
		assertEquals("download", reply.value("shareable/@type"));
	}

	@Test
	void inputOfUnknownLengthGoesChunkedAndArrivesWhole() throws Throwable {
		// Reads the request's input to the end in 10000-byte reads, replying with the byte count
		// and its CRC-32 so the test can compare both with what it sent.
		server.register("test.input.describe", c -> {
			CRC32 crc = new CRC32();
			long n = 0;
			InputStream in = c.nextInput();
			byte[] b = new byte[10000];
			for (int r; (r = in.read(b)) >= 0; n += r) {
				crc.update(b, 0, r);
			}
			c.result().add("size", n).add("csum", crc.getValue());
		});
		byte[] data = new byte[300000];
		new Random(4).nextBytes(data);
		CRC32 crc = new CRC32();
		crc.update(data);
		ByteArrayInputStream bytes = new ByteArrayInputStream(data);
		// Only the read methods are given, so the content has no known length; the test name says
		// this makes it go chunked.
		InputSource unknownLength = new InputSource() {
			@Override
			public int read() {
				return bytes.read();
			}

			@Override
			public int read(byte[] b, int off, int len) {
				return bytes.read(b, off, len);
			}
		};
		ServerSession session = session(server.addUpload(dir));
		assertTrue(session.logon(null, callback));
		XmlElement reply = session.newRequest("test.input.describe").setContent(new ContentItem(null, unknownLength, null)).execute();
		assertNotNull(reply);
		assertEquals(data.length, reply.longValue("size"));
		assertEquals(crc.getValue(), reply.longValue("csum"));
	}
}
