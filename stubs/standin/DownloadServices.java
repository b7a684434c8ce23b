package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import org.w3c.dom.Element;

/**
 * The stand-in server's download services over a download shareable's folder: its entries (directories,
 * files, symlinks) numbered 1..N in a sorted walk, listings, iterators, content from an offset, CRC-32
 * checksums and supplemental files.
 */
public final class DownloadServices {

	private static final AtomicLong ITERATORS = new AtomicLong();

	/** One entry of the folder. */
	static final class Entry {
		final long id;
		final long parent;
		final Path file;
		final String path;
		final String type;
		final long size;

		Entry(long id, long parent, Path file, String path, String type) throws IOException {
			this.id = id;
			this.parent = parent;
			this.file = file;
			this.path = path;
			this.type = type;
			this.size = type.equals("file") ? Files.size(file) : 0;
		}

		boolean isDirectory() {
			return type.equals("directory");
		}
	}

	/** An open iterator: the entries it yields, in order, and how many it has given. */
	static final class Iter {
		final List<Entry> items;
		int next;

		Iter(List<Entry> items) {
			this.items = items;
		}
	}

	private DownloadServices() {
	}

	public static void register(StandIn server) {
		server.register("asset.shareable.self.collection.root.describe", DownloadServices::rootDescribe);
		server.register("asset.shareable.self.download.entry.list", DownloadServices::list);
		server.register("asset.shareable.self.download.prepare", DownloadServices::prepare);
		server.register("asset.shareable.self.download.supplemental.file.get", DownloadServices::supplemental);
		server.register("asset.shareable.self.download.entry.next", DownloadServices::next);
		server.register("asset.shareable.self.download.entry.get", DownloadServices::get);
		server.register("asset.shareable.self.download.end", c -> download(c));
	}

	private static Shareable download(Call c) throws Fault {
		Shareable s = c.shareable();
		if (s == null || s.kind() != Shareable.Kind.DOWNLOAD) {
			throw new Fault(Fault.NOT_AUTHORIZED, "The session has no download shareable");
		}
		if (!s.isValid()) {
			throw new Fault(Fault.NOT_AVAILABLE, "The shareable is no longer available");
		}
		return s;
	}

	/**
	 * The entries of the folder, a directory before its members, names in order; ids from 1. Listed once
	 * for the shareable, so that ids stay the same; content that goes afterwards is reported not found.
	 */
	@SuppressWarnings("unchecked")
	static List<Entry> entries(Shareable s) throws IOException {
		List<Entry> l = (List<Entry>) s.state.get("download.entries");
		if (l == null) {
			l = new ArrayList<>();
			walk(s.folder(), s.folder(), 0, l);
			s.state.putIfAbsent("download.entries", l);
		}
		return (List<Entry>) s.state.get("download.entries");
	}

	private static void walk(Path root, Path dir, long parent, List<Entry> l) throws IOException {
		List<Path> members;
		try (Stream<Path> st = Files.list(dir)) {
			members = st.sorted().toList();
		}
		for (Path p : members) {
			String type = Files.isSymbolicLink(p) ? "symlink" : Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS) ? "directory" : "file";
			Entry e = new Entry(l.size() + 1, parent, p, root.relativize(p).toString().replace('\\', '/'), type);
			l.add(e);
			if (e.isDirectory()) {
				walk(root, p, e.id, l);
			}
		}
	}

	private static Entry entry(List<Entry> l, long id) {
		return id >= 1 && id <= l.size() ? l.get((int) id - 1) : null;
	}

	private static long crc(Path file) throws IOException {
		CRC32 crc = new CRC32();
		byte[] b = new byte[65536];
		try (InputStream in = Files.newInputStream(file)) {
			for (int n; (n = in.read(b)) > 0;) {
				crc.update(b, 0, n);
			}
		}
		return crc.getValue();
	}

	/** Members of directory id (0 = root): shallow, deep, sub-collections deep, bytes deep. */
	private static long[] counts(List<Entry> l, long id) throws IOException {
		long[] n = new long[4];
		for (Entry e : l) {
			if (e.parent == id) {
				n[0]++;
			}
		}
		for (Entry e : l) {
			boolean inside = false;
			for (Entry p = e; p.parent != 0 && !inside; p = entry(l, p.parent)) {
				inside = p.parent == id;
			}
			if (id == 0 || inside) {
				n[1]++;
				n[2] += e.isDirectory() ? 1 : 0;
				n[3] += e.size;
			}
		}
		return n;
	}

	private static void addCounts(Xml x, long[] n) {
		x.add("number-members-shallow", n[0]).add("number-members-deep", n[1]).add("number-sub-collections-deep", n[2])
			.add("member-size-deep", n[3]);
	}

	private static void rootDescribe(Call c) throws Exception {
		Xml x = c.result().push("collection");
		addCounts(x, counts(entries(download(c)), 0));
		x.pop();
	}

	/** One page of the members of a directory (cid, or the root), of one kind (include) or both. */
	private static void list(Call c) throws Exception {
		List<Entry> l = entries(download(c));
		long cid = c.longArg("cid", 0);
		String include = c.arg("include");
		long after = c.longArg("after", 0);
		long size = c.longArg("size", 100);
		List<Entry> members = new ArrayList<>();
		for (Entry e : l) {
			if (e.parent == cid && (include == null || e.isDirectory() == include.equals("collections"))) {
				members.add(e);
			}
		}
		int from = (int) Math.min(after, members.size());
		int to = (int) Math.min(from + size, members.size());
		for (Entry e : members.subList(from, to)) {
			c.result().push("entry", "id", String.valueOf(e.id), "type", e.type).add("path", e.file.getFileName().toString());
			if (e.isDirectory()) {
				addCounts(c.result(), counts(l, e.id));
			} else {
				c.result().add("size", e.size);
			}
			c.result().pop();
		}
		c.result().push("cursor").add("count", to - from).add("to", to).pop().add("complete", to >= members.size());
	}

	/** Opens an iterator over every entry, or over the ids and entry ranges asked, in the order asked. */
	private static void prepare(Call c) throws Exception {
		Shareable s = download(c);
		List<Entry> l = entries(s);
		List<Entry> items = new ArrayList<>();
		List<Element> asked = Call.children(c.args(), null);
		if (asked.isEmpty()) {
			items.addAll(l);
		}
		for (Element a : asked) {
			long first = -1, last = -1;
			if (a.getTagName().equals("id")) {
				first = last = Long.parseLong(a.getTextContent().trim());
			} else if (a.getTagName().equals("entry-range")) {
				first = Long.parseLong(Call.child(a, "first").getTextContent().trim());
				last = Long.parseLong(Call.child(a, "last").getTextContent().trim());
			}
			for (long id = first; id <= last && id >= 1; id++) {
				if (entry(l, id) != null) {
					items.add(entry(l, id));
				}
			}
		}
		long bytes = 0;
		for (Entry e : items) {
			bytes += e.size;
		}
		long id = ITERATORS.incrementAndGet();
		s.state.put("download.iterator." + id, new Iter(items));
		c.result().add("iterator", id, "count", String.valueOf(items.size()), "size", String.valueOf(bytes));
	}

	/** The next entry of an iterator; complete is true on the reply with the last one (or when none is left). */
	private static void next(Call c) throws Exception {
		Iter it = (Iter) download(c).state.get("download.iterator." + c.longArg("id", -1));
		if (it == null) {
			throw new Fault("arc.mf.modules.sharing.ExNoSuchIterator", "No such iterator: " + c.arg("id"));
		}
		Entry e = null;
		boolean complete;
		synchronized (it) {
			if (it.next < it.items.size()) {
				e = it.items.get(it.next++);
			}
			complete = it.next >= it.items.size();
		}
		c.result().add("iterated", null, "complete", String.valueOf(complete));
		if (e != null) {
			Xml x = c.result().push("entry", "id", String.valueOf(e.id), "type", e.type).add("path", e.path).add("size", e.size);
			if (e.type.equals("file") && Files.exists(e.file)) {
				x.add("csum", crc(e.file));
			} else if (e.type.equals("symlink")) {
				x.add("referent", Files.readSymbolicLink(e.file).toString());
			}
			x.pop();
		}
	}

	/** The content of a file entry from an offset, or an error code (the core pads the attachment). */
	public static void get(Call c) throws Exception {
		Entry e = entry(entries(download(c)), c.longArg("id", -1));
		if (e == null || !Files.exists(e.file, LinkOption.NOFOLLOW_LINKS)) {
			c.result().add("error", "asset-not-found");
			return;
		}
		if (!e.type.equals("file")) {
			c.result().add("error", "asset-has-no-content");
			return;
		}
		long offset = c.longArg("offset", 0);
		c.result().add("transferring", e.size - offset);
		c.attach(e.file, offset);
	}

	private static void supplemental(Call c) throws Exception {
		List<Path> files = download(c).supplementalFiles();
		long oid = c.longArg("oid", -1);
		if (oid < 1 || oid > files.size()) {
			throw new Fault(Fault.NOT_AVAILABLE, "No such supplemental file: " + oid);
		}
		c.attach(files.get((int) oid - 1), 0);
	}
}
