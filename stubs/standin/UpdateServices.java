package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.CRC32;

/**
 * The stand-in's software update services (software.distribution.describe and .get), serving the
 * data_mover_VERSION.jar files of a folder: the system property standin.updates, or folder(Path) in a test.
 */
public final class UpdateServices {

	private static volatile Path folder = System.getProperty("standin.updates") == null ? null : Paths.get(System.getProperty("standin.updates"));

	private UpdateServices() {
	}

	/** The folder of update jars (null: no updates). */
	public static void folder(Path dir) {
		folder = dir;
	}

	public static void register(StandIn server) {
		// The account the program's SoftwareUpdater logs on with.
		server.addUser("software", "anonymous", "<password>");
		server.register("software.distribution.describe", UpdateServices::describe);
		server.register("software.distribution.get", UpdateServices::get);
	}

	/** Every update jar newer than after-version, unless versions is "none"; no software element when there is none. */
	static void describe(Call c) throws IOException {
		if ("none".equalsIgnoreCase(c.arg("versions"))) {
			return;
		}
		List<Path> jars = jars();
		for (int i = 0; i < jars.size(); i++) {
			Path p = jars.get(i);
			String v = version(p);
			if (c.arg("after-version") != null && compare(v, c.arg("after-version")) <= 0) {
				continue;
			}
			c.result().push("software", "id", String.valueOf(i + 1)).add("product", c.arg("product")).add("version", v)
				.add("description", "Data Mover " + v).add("platform", "java").add("architecture", "any")
				.add("ctime", new Date(Files.getLastModifiedTime(p).toMillis())).pop();
		}
	}

	/** The jar of that id as one attachment, with its platform, name, size and CRC-32. */
	static void get(Call c) throws Exception {
		List<Path> jars = jars();
		int id = (int) c.longArg("id", -1);
		if (id < 1 || id > jars.size()) {
			throw new Fault(Fault.NOT_AVAILABLE, "No software with id " + id);
		}
		Path p = jars.get(id - 1);
		byte[] data = Files.readAllBytes(p);
		CRC32 crc = new CRC32();
		crc.update(data);
		c.result().add("platform", "java").add("name", p.getFileName()).add("size", data.length).add("csum", crc.getValue());
		c.attach(data);
	}

	/** The update jars, oldest version first (ids are positions in this list, from 1). */
	private static List<Path> jars() throws IOException {
		List<Path> l = new ArrayList<>();
		if (folder != null && Files.isDirectory(folder)) {
			try (Stream<Path> s = Files.list(folder)) {
				s.filter(p -> p.getFileName().toString().matches("data_mover_.+\\.jar")).forEach(l::add);
			}
		}
		l.sort((a, b) -> compare(version(a), version(b)));
		return l;
	}

	private static String version(Path jar) {
		String n = jar.getFileName().toString();
		return n.substring("data_mover_".length(), n.length() - ".jar".length());
	}

	/** Dotted versions, numbers compared as numbers. */
	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0";
			String q = i < y.length ? y[i] : "0";
			int r = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
			if (r != 0) {
				return r;
			}
		}
		return 0;
	}
}
