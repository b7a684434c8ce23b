/*
 * Builds XML text in one buffer while a stack records the names of elements still open, so pop,
 * end and document can write closing tags innermost first. Callers push or begin a list to open an
 * element, add leaf elements with escaped text, and pop or end to close. document returns the text
 * with every still-open element closed and leaves the buffer untouched. reset empties the buffer,
 * the stack and the version but keeps the name.
 */
package app.upload;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * The XML writer for settings and request arguments (also named RequestArgs); attributes with a null value are left out.
 */
public class SettingsWriter {

	private final StringBuilder xml = new StringBuilder();
	/**
	 * Used as a stack: push adds at the head, so both pop and iteration reach the innermost open
	 * element first.
	 */
	private final Deque<String> open = new ArrayDeque<String>();
	private String name;
	private String version;

	public SettingsWriter() {
	}

	/** The root name is the caller's wrapper: it is not written. */
	public SettingsWriter(String name) {
		this.name = name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The name set by the constructor or setName survives a reset.
	 */
	public void reset() {
		xml.setLength(0);
		open.clear();
		version = null;
	}

	public void dispose() {
		reset();
	}

	// ---- elements

	public void push(String element) {
		pushElement(element, null);
	}

	public void pushElement(String element, String[] attributes) {
		start(element, attributes);
		xml.append('>');
		open.push(element);
	}

	public void beginList(String element) {
		push(element);
	}

	/** Closes the innermost open element; nothing when none is open. */
	public void pop() {
		if (!open.isEmpty()) {
			xml.append("</").append(open.pop()).append('>');
		}
	}

	public void endList() {
		pop();
	}

	/** Closes every open element. */
	public void end() {
		while (!open.isEmpty()) {
			pop();
		}
	}

	/** Adds an element with text; a null value adds nothing. */
	public void add(String element, String[] attributes, String value) {
		// A null value writes no element at all, not an empty one, so optional settings can be
		// passed straight through.
		if (value == null) {
			return;
		}
		start(element, attributes);
		xml.append('>').append(escape(value)).append("</").append(element).append('>');
	}

	public void add(String element, String[] attributes, long value) {
		add(element, attributes, String.valueOf(value));
	}

	public void add(String element, String value) {
		add(element, null, value);
	}

	public void add(String element, long value) {
		add(element, String.valueOf(value));
	}

	public void add(String element, Long value) {
		add(element, value == null ? null : value.toString());
	}

	public void add(String element, int value) {
		add(element, String.valueOf(value));
	}

	public void add(String element, double value) {
		add(element, String.valueOf(value));
	}

	public void add(String element, boolean value) {
		add(element, String.valueOf(value));
	}

	public void addBoolean(String element, boolean value) {
		add(element, value);
	}

	public void addFlag(String element, boolean value) {
		add(element, value);
	}

	public void addArg(String element, String value) {
		add(element, value);
	}

	public void put(String element, String value) {
		add(element, value);
	}

	public void put(String element, long value) {
		add(element, value);
	}

	public void putLong(String element, long value) {
		add(element, value);
	}

	public void putLong(String element, Long value) {
		add(element, value);
	}

	public void putFlag(String element, boolean value) {
		add(element, value);
	}

	/** Adds an XML fragment as it is; null adds nothing. */
	public void addXml(String fragment) {
		if (fragment != null) {
			xml.append(fragment);
		}
	}

	public void addXml(String fragment, boolean validate) {
		addXml(fragment);
	}

	private void start(String element, String[] attributes) {
		xml.append('<').append(element);
		if (attributes != null) {
			// Attributes come as name, value pairs. {"id", "7", "type", null} writes only id="7",
			// because a null value drops its pair, and the i + 1 bound ignores a trailing name
			// that has no value.
			for (int i = 0; i + 1 < attributes.length; i += 2) {
				if (attributes[i + 1] != null) {
					xml.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
				}
			}
		}
	}

	// ---- the text

	/** Every top-level element written (open ones closed), without the constructor's root name. */
	public String document() {
		StringBuilder sb = new StringBuilder();
		if (version != null) {
			sb.append("<?xml version=\"").append(version).append("\" encoding=\"UTF-8\"?>");
		}
		sb.append(xml);
		// ArrayDeque iterates from the head, which is the most recently pushed element, so tags
		// close innermost first. The stack itself is not changed, so writing may continue after
		// this call.
		for (Iterator<String> it = open.iterator(); it.hasNext();) {
			sb.append("</").append(it.next()).append('>');
		}
		return sb.toString();
	}

	public static String escape(String s) {
		if (s == null) {
			return null;
		}
		// The builder is made only at the first character that needs escaping, and it copies the
		// text before that character; text with no such character is returned as the same object.
		// For "a<b", at i = 1 the builder starts as "a", gets "&lt;" and then "b", giving
		// "a&lt;b".
		StringBuilder sb = null;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			String r = c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : c == '"' ? "&quot;" : c == '\'' ? "&apos;" : null;
			if (r != null && sb == null) {
				sb = new StringBuilder(s.substring(0, i));
			}
			if (sb != null) {
				if (r != null) {
					sb.append(r);
				} else {
					sb.append(c);
				}
			}
		}
		return sb == null ? s : sb.toString();
	}
}
