package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The stand-in server's upload services: an upload stores its entries below the shareable's folder (under the
 * path context, when one is sent), appends file data to what is there, and answers sizes and CRC-32 checksums of
 * what it holds. Upload arguments are checked against the shareable's argument definitions; the dictionaries
 * those name are given beside them, in the shareable's args XML, as
 * {@code <dictionary name="N"><term>..</term>...</dictionary>}.
 */
public final class UploadServices {

	private static final String PREFIX = "asset.shareable.self.";
	private static final java.util.concurrent.atomic.AtomicLong IDS = new java.util.concurrent.atomic.AtomicLong(1000);
	/** The error class of a refused upload argument. */
	public static final String INVALID_ARGUMENT = "arc.exception.ExInvalidArgument";

	private UploadServices() {
	}

	public static void register(StandIn server) {
		server.register(PREFIX + "upload.begin", UploadServices::begin);
		server.register(PREFIX + "upload.end", UploadServices::end);
		server.register(PREFIX + "upload.entry.size", UploadServices::entrySize);
		server.register(PREFIX + "upload.collection.exists", c -> c.result().add("exists", Files.isDirectory(target(c))));
		server.register(PREFIX + "upload.collection.create", c -> Files.createDirectories(target(c)));
		server.register(PREFIX + "upload.symlink.exists", UploadServices::symlinkExists);
		server.register(PREFIX + "upload.symlink.create", UploadServices::symlinkCreate);
		server.register(PREFIX + "upload.entry.prepare", UploadServices::prepare);
		server.register(PREFIX + "upload.entry.append", UploadServices::append);
		server.register(PREFIX + "upload.dictionary.describe", UploadServices::dictionary);
		server.register(PREFIX + "arguments.validate", UploadServices::validate);
	}

	/** The folder an upload stores into. */
	private static Path root(Call c) throws Fault {
		Shareable sh = upload(c);
		Object root = sh.state.get("upload:" + c.longArg("upload-id", -1));
		if (root == null) {
			throw new Fault(Fault.NOT_AVAILABLE, "No such upload: " + c.arg("upload-id"));
		}
		return (Path) root;
	}

	private static Shareable upload(Call c) throws Fault {
		Shareable sh = c.shareable();
		if (sh == null || sh.kind() != Shareable.Kind.UPLOAD) {
			throw new Fault(Fault.NOT_AUTHORIZED, "Not an upload shareable");
		}
		return sh;
	}

	/** The place of the call's {@code path} within the upload, which it may not leave. */
	private static Path target(Call c) throws Fault {
		Path root = root(c);
		String path = c.arg("path");
		Path p = root.resolve(path == null ? "" : path).normalize();
		if (path == null || path.isEmpty() || !p.startsWith(root) || Paths.get(path).isAbsolute()) {
			throw new Fault(Fault.NOT_AUTHORIZED, "Path outside the upload: " + path);
		}
		return p;
	}

	public static void begin(Call c) throws Exception {
		Shareable sh = upload(c);
		if (sh.uploadLimit() >= 0 && sh.uploads.get() >= sh.uploadLimit()) {
			throw new Fault(Fault.NOT_AVAILABLE, "The maximum number of uploads has been reached");
		}
		Element args = c.argElement("args");
		Element defs = definitions(sh);
		for (Element def : Call.children(Call.child(defs, "definition"), "element")) {
			String name = def.getAttribute("name");
			Element given = Call.child(args, name);
			String minOccurs = def.getAttribute("min-occurs");
			if (given == null && !"0".equals(minOccurs)) {
				throw new Fault(INVALID_ARGUMENT, "Missing upload argument: " + name);
			}
		}
		for (Element arg : Call.children(args, null)) {
			String problem = check(defs, arg.getTagName(), arg.getTextContent());
			if (problem != null) {
				throw new Fault(INVALID_ARGUMENT, problem);
			}
		}
		Path root = sh.folder();
		String context = c.arg("path-context");
		if (context != null && !context.isBlank()) {
			root = root.resolve(context).normalize();
			if (!root.startsWith(sh.folder())) {
				throw new Fault(Fault.NOT_AUTHORIZED, "Path context outside the shareable: " + context);
			}
		}
		Files.createDirectories(root);
		long id = IDS.incrementAndGet();
		sh.state.put("upload:" + id, root);
		sh.uploads.incrementAndGet();
		c.result().add("id", id);
	}

	/** The upload stays known after its end: watching and re-uploading go on with the same id. */
	public static void end(Call c) throws Exception {
		root(c);
		c.result().add("id", c.arg("upload-id"));
	}

	public static void entrySize(Call c) throws Exception {
		Path p = target(c);
		if (Files.isRegularFile(p)) {
			c.result().add("size", Files.size(p), "csum", String.valueOf(crc(p)));
		} else {
			c.result().add("size", 0);
		}
	}

	public static void symlinkExists(Call c) throws Exception {
		Path p = target(c);
		c.result().add("exists", Files.isSymbolicLink(p) && Files.readSymbolicLink(p).toString().equals(c.arg("referent")));
	}

	public static void symlinkCreate(Call c) throws Exception {
		Path p = target(c);
		Files.createDirectories(p.getParent());
		Files.deleteIfExists(p);
		Files.createSymbolicLink(p, Paths.get(c.arg("referent")));
	}

	/** Truncates when asked; the data then comes by path in entry.append (no job element). */
	public static void prepare(Call c) throws Exception {
		Path p = target(c);
		Files.createDirectories(p.getParent());
		if (c.boolArg("truncate", false)) {
			Files.write(p, new byte[0]);
		}
		c.result().add("size", Files.isRegularFile(p) ? Files.size(p) : 0);
	}

	/** Appends the input to what is held for the path (after truncating, if asked) and answers the size and CRC-32 of the whole. */
	public static void append(Call c) throws Exception {
		Path p = target(c);
		Files.createDirectories(p.getParent());
		StandardOpenOption mode = c.boolArg("truncate", false) ? StandardOpenOption.TRUNCATE_EXISTING : StandardOpenOption.APPEND;
		try (OutputStream out = Files.newOutputStream(p, StandardOpenOption.CREATE, StandardOpenOption.WRITE, mode)) {
			InputStream in = c.nextInput();
			if (in != null) {
				in.transferTo(out);
			}
		}
		c.result().add("size", Files.size(p)).add("csum", crc(p));
	}

	public static void dictionary(Call c) throws Exception {
		List<String> terms = terms(definitions(upload(c)), c.arg("name"));
		if (terms == null) {
			throw new Fault("arc.mf.dictionary.ExNoSuchDictionary", "No such dictionary: " + c.arg("name"));
		}
		String contains = c.arg("contains");
		List<String> found = new ArrayList<>();
		for (String t : terms) {
			if (contains == null || t.toLowerCase(Locale.ROOT).contains(contains.toLowerCase(Locale.ROOT))) {
				found.add(t);
			}
		}
		int idx = (int) Math.max(1, c.longArg("idx", 1));
		int size = (int) c.longArg("size", 100);
		int to = Math.min(found.size(), idx - 1 + Math.max(0, size));
		Xml r = c.result().push("dictionary");
		for (int i = idx - 1; i < to; i++) {
			r.add("term", found.get(i));
		}
		int remaining = found.size() - to;
		r.push("cursor").add("remaining", remaining).add("next", remaining > 0 ? to + 1 : -1).pop();
		r.pop();
	}

	public static void validate(Call c) throws Exception {
		Element defs = definitions(upload(c));
		for (Element arg : Call.children(c.args(), null)) {
			String problem = check(defs, arg.getTagName(), arg.getTextContent());
			c.result().push("valid", "arg", arg.getTagName()).raw(String.valueOf(problem == null));
			if (problem != null) {
				c.result().add("message", problem);
			}
			c.result().pop();
		}
	}

	/** Why the value is refused, or null when it is accepted. */
	private static String check(Element defs, String name, String value) {
		Element def = null;
		for (Element e : Call.children(Call.child(defs, "definition"), "element")) {
			if (e.getAttribute("name").equals(name)) {
				def = e;
			}
		}
		if (def == null) {
			return "Unknown upload argument: " + name;
		}
		String type = def.getAttribute("type");
		if ((type.equals("integer") || type.equals("long")) && !value.trim().matches("[-+]?\\d+")) {
			return "Not a whole number: " + name + "=" + value;
		}
		Element restriction = first(def, "restriction");
		String pattern = def.getAttribute("pattern");
		if (restriction != null && Call.child(restriction, "pattern") != null) {
			pattern = Call.child(restriction, "pattern").getTextContent();
		}
		if (!pattern.isEmpty() && !value.matches(pattern)) {
			return "The value of " + name + " does not match " + pattern;
		}
		String dict = def.getAttribute("dictionary");
		if (dict.isEmpty()) {
			dict = def.getAttribute("dictionary-auto");
		}
		if (restriction != null && Call.child(restriction, "dictionary") != null) {
			dict = Call.child(restriction, "dictionary").getTextContent();
		}
		if (!dict.isEmpty()) {
			List<String> terms = terms(defs, dict);
			boolean known = false;
			for (String t : terms == null ? List.<String>of() : terms) {
				known |= t.equalsIgnoreCase(value.trim());
			}
			if (!known) {
				return "The value of " + name + " is not in the dictionary " + dict + ": " + value;
			}
		}
		return null;
	}

	private static Element first(Element parent, String name) {
		return Call.child(parent, name);
	}

	/** The terms of the named dictionary of the shareable, or null. */
	private static List<String> terms(Element defs, String name) {
		for (Element d : Call.children(defs, "dictionary")) {
			if (d.getAttribute("name").equals(name)) {
				List<String> l = new ArrayList<>();
				for (Element t : Call.children(d, "term")) {
					l.add(t.getTextContent());
				}
				return l;
			}
		}
		return null;
	}

	/** The shareable's args XML, parsed (an empty element when it has none). */
	private static Element definitions(Shareable sh) throws Exception {
		String xml = "<args>" + (sh.uploadArgs() == null ? "" : sh.uploadArgs()) + "</args>";
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
			.getDocumentElement();
	}

	private static long crc(Path p) throws IOException {
		CRC32 crc = new CRC32();
		byte[] buf = new byte[65536];
		try (InputStream in = Files.newInputStream(p)) {
			for (int n; (n = in.read(buf)) > 0;) {
				crc.update(buf, 0, n);
			}
		}
		return crc.getValue();
	}
}
