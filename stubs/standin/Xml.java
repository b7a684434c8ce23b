package standin;

import java.util.ArrayDeque;
import java.util.Deque;

/** A small XML text builder for the stand-in server's replies. */
public final class Xml {

	private final StringBuilder sb = new StringBuilder();
	private final Deque<String> open = new ArrayDeque<>();

	/** Adds {@code <name a="v"...>value</name>}; a null value gives an empty element. attrs are name/value pairs; null values are left out. */
	public Xml add(String name, Object value, String... attrs) {
		start(name, attrs);
		if (value == null) {
			sb.append("/>");
		} else {
			sb.append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
		}
		return this;
	}

	/** Opens an element; close it with pop(). */
	public Xml push(String name, String... attrs) {
		start(name, attrs);
		sb.append('>');
		open.push(name);
		return this;
	}

	public Xml pop() {
		sb.append("</").append(open.pop()).append('>');
		return this;
	}

	/** Adds XML text as it is. */
	public Xml raw(String xml) {
		if (xml != null) {
			sb.append(xml);
		}
		return this;
	}

	private void start(String name, String[] attrs) {
		sb.append('<').append(name);
		for (int i = 0; i + 1 < attrs.length; i += 2) {
			if (attrs[i + 1] != null) {
				sb.append(' ').append(attrs[i]).append("=\"").append(escape(attrs[i + 1])).append('"');
			}
		}
	}

	public static String escape(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '&': b.append("&amp;"); break;
			case '"': b.append("&quot;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	@Override
	public String toString() {
		return sb.toString();
	}
}
