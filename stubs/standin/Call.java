package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** One service call on the stand-in server: its arguments and inputs, and the result and attachments it answers. */
public final class Call {

	/** An attachment of the reply: its data and length (-1 when unknown). */
	static final class Output implements AutoCloseable {
		final InputStream data;
		final long length;

		Output(InputStream data, long length) {
			this.data = data;
			this.length = length;
		}

		@Override
		public void close() throws IOException {
			data.close();
		}
	}

	private final StandIn server;
	private final Element service;
	private final Element args;
	private final StandIn.Session session;
	private final List<Element> inputs;
	private final Dime.Reader reader;
	private int nextInput;
	private final Xml result = new Xml();
	final List<Output> outputs = new ArrayList<>();

	Call(StandIn server, Element service, StandIn.Session session, Dime.Reader reader) {
		this.server = server;
		this.service = service;
		this.session = session;
		this.reader = reader;
		Element a = child(service, "args");
		// The client's argument writers may keep their own <args> root: unwrap a sole <args> child.
		List<Element> inner = a == null ? List.of() : children(a, null);
		this.args = inner.size() == 1 && inner.get(0).getTagName().equals("args") ? inner.get(0) : a;
		this.inputs = children(service, "attachment");
	}

	public StandIn server() { return server; }
	public String service() { return service.getAttribute("name"); }
	/** The session's shareable; null for a session without one (user logon) or a call without a session. */
	public Shareable shareable() { return session == null ? null : session.shareable; }
	public String sessionId() { return session == null ? null : session.id; }
	/** The {@code <args>} element (may be null when the request has none). */
	public Element args() { return args; }
	public int dataOutMin() { return intAttr("data-out-min"); }
	public int dataOutMax() { return intAttr("data-out-max"); }

	/** Text of the first argument element of that name, or null. */
	public String arg(String name) {
		Element e = child(args, name);
		return e == null ? null : e.getTextContent();
	}

	public long longArg(String name, long dflt) {
		String v = arg(name);
		return v == null || v.isBlank() ? dflt : Long.parseLong(v.trim());
	}

	public boolean boolArg(String name, boolean dflt) {
		String v = arg(name);
		return v == null || v.isBlank() ? dflt : Boolean.parseBoolean(v.trim());
	}

	public Element argElement(String name) { return child(args, name); }

	/** The data of the next input, in order (reading one skips the rest of the one before); null when none is left. */
	public InputStream nextInput() throws IOException {
		if (nextInput >= inputs.size()) {
			return null;
		}
		Dime.Record r = reader.next();
		if (r == null) {
			throw new IOException("request announces " + inputs.size() + " input(s) but carries " + nextInput);
		}
		nextInput++;
		return r;
	}

	/** The {@code <result>} content to answer. */
	public Xml result() { return result; }

	public void attach(byte[] data) { outputs.add(new Output(new ByteArrayInputStream(data), data.length)); }

	/** Attaches length bytes of the stream (-1: to its end, sent in DIME chunks). */
	public void attach(InputStream data, long length) { outputs.add(new Output(data, length)); }

	/** Attaches a file from an offset to its end. */
	public void attach(Path file, long offset) throws IOException {
		InputStream in = Files.newInputStream(file);
		in.skipNBytes(offset);
		outputs.add(new Output(in, Files.size(file) - offset));
	}

	private int intAttr(String name) {
		String v = service.getAttribute(name);
		return v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	/** The first child element of that name, or null. */
	public static Element child(Element parent, String name) {
		List<Element> l = children(parent, name);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The child elements of that name (all of them when name is null). */
	public static List<Element> children(Element parent, String name) {
		List<Element> l = new ArrayList<>();
		if (parent == null) {
			return l;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) {
				l.add((Element) n);
			}
		}
		return l;
	}
}
