/*
 * Registers logon, logoff, ping and shareable-describe handlers on the test server. Logon opens a
 * session tied to a shareable when a token is given, checking the password only if the shareable
 * has one; otherwise it opens a user session after checkUser. Describe reports fixed server, owner
 * and contact values, plus either a manifest counted by walking the download folder or the upload
 * settings. Ping answers with an empty result.
 */
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import org.w3c.dom.Element;

/** The stand-in server's session services (system.logon, system.logoff, server.ping) and asset.shareable.self.describe. */
final class SessionServices {

	private SessionServices() {
	}

	static void register(StandIn server) {
		server.register("system.logon", SessionServices::logon);
		server.register("system.logoff", c -> server.closeSession(c.sessionId()));
		server.register("server.ping", c -> {
		});
		server.register("asset.shareable.self.describe", SessionServices::describe);
	}

	private static void logon(Call c) throws Fault {
		Element token = c.argElement("token");
		String password = c.arg("password");
		if (token != null) {
			Shareable s = c.server().shareable(token.getTextContent());
			if (s == null) {
				throw new Fault(Fault.NOT_AVAILABLE, "The shareable does not exist or is no longer available");
			}
			if (s.password() != null && !s.password().equals(password)) {
				throw new Fault(Fault.AUTHENTICATION_FAILURE, "Authentication failure");
			}
			c.result().add("session", c.server().openSession(s, null));
			return;
		}
		String domain = c.arg("domain");
		String user = c.arg("user");
		if (!c.server().checkUser(domain, user, password)) {
			throw new Fault(Fault.AUTHENTICATION_FAILURE, "Authentication failure");
		}
		c.result().add("session", c.server().openSession(null, domain + ":" + user), "id", String.valueOf(System.nanoTime()), "timeout", "600");
	}

	private static void describe(Call c) throws Exception {
		Shareable s = c.shareable();
		if (s == null) {
			throw new Fault(Fault.NOT_AUTHORIZED, "The session has no shareable");
		}
		SimpleDateFormat df = new SimpleDateFormat(StandIn.DATE_FORMAT, Locale.ENGLISH);
		Date now = new Date();
		boolean download = s.kind() == Shareable.Kind.DOWNLOAD;
		Xml x = c.result().push("shareable", "type", download ? "download" : "upload", "id", String.valueOf(s.id()));
		x.push("server").add("uuid", 1).add("name", "stand-in").pop();
		x.add("name", s.name()).add("description", s.description());
		x.push("owner").add("name", "Stand-in owner").add("email", "owner@localhost").pop();
		x.push("contact").add("domain", "standin").add("user", "owner").add("name", "Stand-in owner").pop();
		if (s.validFrom() != null) {
			x.add("valid-from", df.format(s.validFrom()), "valid", String.valueOf(!now.before(s.validFrom())));
		}
		if (s.validTo() != null) {
			x.add("valid-to", df.format(s.validTo()), "valid", String.valueOf(!now.after(s.validTo())));
		}
		if (s.terms() != null) {
			x.add("terms-of-use", s.terms());
		}
		if (!s.licences().isEmpty()) {
			x.push("licences");
			int id = 0;
			for (String[] l : s.licences()) {
				x.push("license", "id", String.valueOf(++id)).add("name", l[0]).add("title", l[1]).add("terms", l[2]).pop();
			}
			x.pop();
		}
		if (download) {
			long[] counts = new long[3]; // collections, non-collections, total size
			try (Stream<Path> w = Files.walk(s.folder())) {
				w.skip(1).forEach(p -> {
					if (Files.isDirectory(p, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
						counts[0]++;
					} else {
						counts[1]++;
						try {
							counts[2] += Files.isSymbolicLink(p) ? 0 : Files.size(p);
						} catch (IOException e) {
							throw new java.io.UncheckedIOException(e);
						}
					}
				});
			}
			x.push("manifest").add("entries", counts[0] + counts[1]).add("total-size", counts[2])
				.add("collections", counts[0]).add("non-collections", counts[1]).pop();
			x.add("target-dir-name", s.folder().getFileName().toString());
			x.add("selection-enabled", s.selectionEnabled());
			long total = 0;
			for (Path f : s.supplementalFiles()) {
				total += Files.size(f);
			}
			x.push("supplemental-files").add("total-size", total).add("count", s.supplementalFiles().size());
			int oid = 0;
			for (Path f : s.supplementalFiles()) {
				CRC32 crc = new CRC32();
				crc.update(Files.readAllBytes(f));
				x.push("file", "oid", String.valueOf(++oid)).add("name", f.getFileName().toString()).add("size", Files.size(f))
					.add("csum", crc.getValue(), "base", "10").pop();
			}
			x.pop();
		} else {
			x.push("args").raw(s.uploadArgs()).pop();
			if (s.restrictions() != null) {
				x.push("restrictions").raw(s.restrictions()).pop();
			}
			if (s.maxSize() != null) {
				x.add("max-size", s.maxSize());
			}
			if (s.uploadLimit() >= 0) {
				x.push("uploads", "limit", String.valueOf(s.uploadLimit())).add("count", s.uploads.get()).pop();
			}
			if (s.requestPathContext() >= 0) {
				x.add("request-path-context", true, "nb-parents", String.valueOf(s.requestPathContext()));
			}
		}
		x.pop();
	}
}
