package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

/** A shareable that the stand-in server serves: an upload stores into its folder, a download serves its folder. */
public final class Shareable {

	public enum Kind { UPLOAD, DOWNLOAD }

	private final StandIn server;
	private final long id;
	private final Kind kind;
	private final Path folder;
	private final String payload;
	private String name;
	private String description;
	private String password;
	private Date validFrom;
	private Date validTo;
	private String terms;
	private String uploadArgs;
	private String restrictions;
	private Long maxSize;
	private int uploadLimit = -1;
	private int requestPathContext = -1;
	private boolean selectionEnabled = true;
	private final List<Path> supplemental = new ArrayList<>();
	private final List<String[]> licences = new ArrayList<>();
	/** Free room for the services' own state (upload ids, iterators, ...). */
	public final Map<String, Object> state = new ConcurrentHashMap<>();
	/** Uploads begun on this shareable (an upload service counts them; describe reports them). */
	public final java.util.concurrent.atomic.AtomicInteger uploads = new java.util.concurrent.atomic.AtomicInteger();

	Shareable(StandIn server, long id, Kind kind, Path folder) {
		this.server = server;
		this.id = id;
		this.kind = kind;
		this.folder = folder.toAbsolutePath();
		this.payload = "standin-" + kind.name().toLowerCase() + "-" + id + "-" + Long.toString(Math.abs(new java.security.SecureRandom().nextLong()), 36);
		this.name = kind.name().toLowerCase() + " " + id;
		this.description = (kind == Kind.UPLOAD ? "Upload into " : "Download of ") + this.folder.getFileName();
	}

	/** The share token (base 36 of "arcio:http,127.0.0.1,PORT,LEN,CRC[,pwd]:PAYLOAD"). */
	public String token() {
		CRC32 crc = new CRC32();
		crc.update(payload.getBytes(StandardCharsets.UTF_8));
		String text = "arcio:http,127.0.0.1," + server.port() + "," + payload.length() + "," + crc.getValue()
			+ (password != null ? ",pwd" : "") + ":" + payload;
		return new BigInteger(1, text.getBytes(StandardCharsets.UTF_8)).toString(36);
	}

	public Shareable name(String name) { this.name = name; return this; }
	public Shareable description(String description) { this.description = description; return this; }
	public Shareable password(String password) { this.password = password; return this; }
	public Shareable validFrom(Date date) { this.validFrom = date; return this; }
	public Shareable validTo(Date date) { this.validTo = date; return this; }
	public Shareable terms(String text) { this.terms = text; return this; }
	/** Upload arguments: the XML inside the describe reply's {@code <args>}, e.g. {@code <definition><element name="title" type="string"/></definition>}. */
	public Shareable uploadArgs(String xml) { this.uploadArgs = xml; return this; }
	/** Upload path restrictions: {@code <restriction action=".." type="..."><pattern>..</pattern></restriction>}*. */
	public Shareable restrictions(String xml) { this.restrictions = xml; return this; }
	public Shareable maxSize(long bytes) { this.maxSize = bytes; return this; }
	public Shareable uploadLimit(int limit) { this.uploadLimit = limit; return this; }
	/** Asks the client for the path context of an upload, with that many parent folders. */
	public Shareable requestPathContext(int nbParents) { this.requestPathContext = nbParents; return this; }
	public Shareable selectionEnabled(boolean enabled) { this.selectionEnabled = enabled; return this; }
	/** A supplemental file of a download; its oid is its position, from 1. */
	public Shareable supplemental(Path file) { supplemental.add(file.toAbsolutePath()); return this; }
	public Shareable licence(String name, String title, String terms) { licences.add(new String[] { name, title, terms }); return this; }

	public long id() { return id; }
	public Kind kind() { return kind; }
	public Path folder() { return folder; }
	public String payload() { return payload; }
	public String name() { return name; }
	public String description() { return description; }
	public String password() { return password; }
	public Date validFrom() { return validFrom; }
	public Date validTo() { return validTo; }
	public String terms() { return terms; }
	public String uploadArgs() { return uploadArgs; }
	public String restrictions() { return restrictions; }
	public Long maxSize() { return maxSize; }
	public int uploadLimit() { return uploadLimit; }
	public int requestPathContext() { return requestPathContext; }
	public boolean selectionEnabled() { return selectionEnabled; }
	public List<Path> supplementalFiles() { return supplemental; }
	public List<String[]> licences() { return licences; }

	/** True while now lies within the validity dates. */
	public boolean isValid() {
		Date now = new Date();
		return (validFrom == null || !now.before(validFrom)) && (validTo == null || !now.after(validTo));
	}
}
