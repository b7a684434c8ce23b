/*
 * Holds an XML tree in memory, either copied from a parsed DOM element or assembled with add, and
 * answers lookups by slash-separated paths. Each lookup goes through steps, which splits the path,
 * and select, which walks the children step by step. values then reads either element text or, for
 * a final @ step, attributes. The many typed and renamed readers all funnel into value, and
 * toString writes the tree back as XML.
 */
package app.upload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * An XML element (also a server reply) read by mini-XPath paths: "a", "a/b", "@attr", "a/@attr", "a[@attr='x']".
 */
public class XmlElement {

	private final String name;
	private String text;
	/**
	 * Kept in insertion order so that toString writes attributes in the order they were read or
	 * added.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final List<XmlElement> children = new ArrayList<XmlElement>();

	public XmlElement(String name) {
		this.name = name;
	}

	/** Copies a parsed DOM element (arc.xml.XmlDoc builds the tree this way). */
	public XmlElement(org.w3c.dom.Element e) {
		this(e.getTagName());
		org.w3c.dom.NamedNodeMap as = e.getAttributes();
		for (int i = 0; i < as.getLength(); i++) {
			attributes.put(as.item(i).getNodeName(), as.item(i).getNodeValue());
		}
		StringBuilder sb = null;
		// Child elements are copied recursively. Text nodes, including CDATA sections, which the
		// DOM models as Text, are joined into one string, and comments and processing instructions
		// are skipped.
		for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof org.w3c.dom.Element) {
				children.add(new XmlElement((org.w3c.dom.Element) n));
			} else if (n instanceof org.w3c.dom.Text) {
				(sb == null ? sb = new StringBuilder() : sb).append(n.getNodeValue());
			}
		}
		// Layout whitespace between child elements is not a value.
		if (sb != null && !(children.size() > 0 && sb.toString().trim().isEmpty())) {
			text = sb.toString();
		}
	}

	// ---- names and own text

	public String qualifiedName() {
		return name;
	}

	public String name() {
		// Returns the local part after the first colon: "ns:item" gives "item", and a name with no
		// colon is returned whole.
		int i = name.indexOf(':');
		return i < 0 ? name : name.substring(i + 1);
	}

	public String text() {
		return text;
	}

	public String getText() {
		return text;
	}

	public String value() {
		return text;
	}

	public boolean isTrue() {
		return "true".equalsIgnoreCase(text);
	}

	public long longValue() {
		// Absent text gives 0. Otherwise the text is trimmed and must be a plain decimal long, or
		// NumberFormatException is thrown.
		return text == null ? 0 : Long.parseLong(text.trim());
	}

	/** The attribute as a node whose text() is its value, or null when absent. */
	public XmlElement attribute(String attr) {
		// Both "@id" and "id" look up the attribute id. The returned node is a new, detached copy
		// named as passed, so changing it leaves this element alone.
		String v = attributes.get(attr.startsWith("@") ? attr.substring(1) : attr);
		if (v == null) {
			return null;
		}
		XmlElement a = new XmlElement(attr);
		a.text = v;
		return a;
	}

	// ---- building

	public void add(XmlElement child) {
		if (child != null) {
			children.add(child);
		}
	}

	public void addAll(Collection elements) {
		if (elements != null) {
			for (Object e : elements) {
				// Each entry is cast, so a collection holding anything other than elements throws
				// ClassCastException; add skips null entries.
				add((XmlElement) e);
			}
		}
	}

	public void remove(String path) {
		List<XmlElement> found = select(path);
		if (found == null) {
			return;
		}
		for (XmlElement e : found) {
			removeFrom(this, e);
		}
	}

	private static boolean removeFrom(XmlElement parent, XmlElement e) {
		// Searches the subtree depth-first and stops at the first place where the exact object,
		// compared by identity, is found.
		for (Iterator<XmlElement> it = parent.children.iterator(); it.hasNext();) {
			XmlElement c = it.next();
			if (c == e) {
				it.remove();
				return true;
			}
			if (removeFrom(c, e)) {
				return true;
			}
		}
		return false;
	}

	/** Replaces the child of the same name. */
	public void setCursor(XmlElement cursor) {
		if (cursor != null) {
			// Direct children whose name matches are removed before the new one is appended, so
			// the replacement ends up after all other children.
			remove(cursor.qualifiedName());
			add(cursor);
		}
	}

	// ---- path selection

	/** Elements matching the path (no attribute step), or null when none. */
	private List<XmlElement> select(String path) {
		List<XmlElement> current = new ArrayList<XmlElement>();
		current.add(this);
		// Starting from this element alone, each step replaces the current set with the matching
		// children of every element in it, in document order. For "a/b[@id='2']", the first step
		// keeps the children named a, and the second keeps their b children whose id is 2.
		for (String step : steps(path)) {
			// An empty step, as left by a leading or doubled slash, and a "." step keep the
			// current set, so "" and "." select this element itself.
			if (step.isEmpty() || step.equals(".")) {
				continue;
			}
			String sname = step;
			String pred = null;
			int b = step.indexOf('[');
			// A bracket at position 0, or a step that does not end in ']', is not a predicate; the
			// whole step is then taken as the name.
			if (b > 0 && step.endsWith("]")) {
				sname = step.substring(0, b);
				pred = step.substring(b + 1, step.length() - 1);
			}
			List<XmlElement> next = new ArrayList<XmlElement>();
			for (XmlElement e : current) {
				for (XmlElement c : e.children) {
					// A step name matches either the qualified name or the local part, so "item"
					// finds both item and ns:item.
					if ((sname.equals("*") || sname.equals(c.name) || sname.equals(c.name())) && c.matches(pred)) {
						next.add(c);
					}
				}
			}
			if (next.isEmpty()) {
				// A step that matches nothing ends the walk with null rather than an empty list.
				// An attribute step such as "@id" is matched here as an element name and so finds
				// nothing.
				return null;
			}
			current = next;
		}
		return current;
	}

	/** A predicate: "@a='x'", "@a", "b='x'" or "b". */
	private boolean matches(String pred) {
		if (pred == null) {
			return true;
		}
		int eq = pred.indexOf('=');
		String p = (eq < 0 ? pred : pred.substring(0, eq)).trim();
		// The left side is read from the candidate element with value, so "@a" reads its attribute
		// and "b" reads the text of its first b child; a b child without text counts as absent.
		String v = value(p);
		if (eq < 0) {
			return v != null;
		}
		String want = pred.substring(eq + 1).trim();
		// One character is dropped from each end when the value starts with a quote, without
		// checking that the closing quote matches. The comparison is exact, with no trimming
		// inside the quotes.
		if (want.length() >= 2 && (want.charAt(0) == '\'' || want.charAt(0) == '"')) {
			want = want.substring(1, want.length() - 1);
		}
		return want.equals(v);
	}

	/** Splits on '/' outside brackets and quotes. */
	private static List<String> steps(String path) {
		List<String> r = new ArrayList<String>();
		int depth = 0;
		char quote = 0;
		int start = 0;
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			// Inside quotes, every character, including '/', '[' and ']', is plain text until the
			// same quote character closes it.
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == '[') {
				depth++;
			} else if (c == ']') {
				depth--;
			} else if (c == '/' && depth == 0) {
				r.add(path.substring(start, i));
				start = i + 1;
			}
		}
		// The text after the last slash is always added, so the list is never empty:
		// "a/b[@p='x/y']" gives "a" and "b[@p='x/y']".
		r.add(path.substring(start));
		return r;
	}

	public XmlElement element(String path) {
		List<XmlElement> l = select(path);
		return l == null ? null : l.get(0);
	}

	public XmlElement child(String path) {
		return element(path);
	}

	public XmlElement getChild(String path) {
		return element(path);
	}

	public XmlElement getElement(String path) {
		return element(path);
	}

	public XmlElement selectSingle(String path) {
		return element(path);
	}

	public XmlElement getCursor(String path) {
		return element(path);
	}

	/** The elements at the path, or null when there are none. */
	public List<XmlElement> elements(String path) {
		return select(path);
	}

	public List<XmlElement> getChildren(String path) {
		return select(path);
	}

	public List<XmlElement> getElements(String path) {
		return select(path);
	}

	public boolean elementExists(String path) {
		// value alone misses an element without text, whose value is null, and select alone misses
		// an attribute path, so both are tried.
		return value(path) != null || select(path) != null;
	}

	public boolean hasChild(String path) {
		return elementExists(path);
	}

	public boolean hasElement(String path) {
		return elementExists(path);
	}

	/** The values at the path, or null when there are none. */
	public List<String> values(String path) {
		List<String> st = steps(path);
		String last = st.get(st.size() - 1);
		if (last.startsWith("@")) {
			// at is where the attribute step starts. For "a/@id" it is 2, and the element path
			// becomes "a", with the slash before the step also cut off. For "@id" alone it is 0,
			// and this element is used.
			int at = path.length() - last.length();
			List<XmlElement> es = at == 0 ? List.of(this) : select(path.substring(0, at - 1));
			List<String> r = new ArrayList<String>();
			if (es != null) {
				for (XmlElement e : es) {
					String v = e.attributes.get(last.substring(1));
					if (v != null) {
						r.add(v);
					}
				}
			}
			return r.isEmpty() ? null : r;
		}
		List<XmlElement> es = select(path);
		if (es == null) {
			return null;
		}
		List<String> r = new ArrayList<String>();
		for (XmlElement e : es) {
			// Unlike the attribute branch, this branch adds null for an element without text, so
			// the list may hold nulls.
			r.add(e.text);
		}
		return r;
	}

	/** Maps each element at the path; null when there are none. */
	public List mapElements(String path, Mapper mapper) {
		List<XmlElement> es = select(path);
		if (es == null) {
			return null;
		}
		List r = new ArrayList();
		for (XmlElement e : es) {
			r.add(mapper.map(e));
		}
		return r;
	}

	public List mapList(String path, Mapper mapper) {
		return mapElements(path, mapper);
	}

	public List listChildren(String path, Mapper mapper) {
		return mapElements(path, mapper);
	}

	public List elements(String path, Mapper mapper) {
		return mapElements(path, mapper);
	}

	// ---- string values

	/** The text of the first element at the path, or the attribute for an "@name" step; null when absent. */
	public String value(String path) {
		List<String> v = values(path);
		// Returns null both when nothing matches and when the first match has no text.
		return v == null ? null : v.get(0);
	}

	public String value(String path, String dflt) {
		String v = value(path);
		return v == null ? dflt : v;
	}

	public String stringValue(String path) {
		return value(path);
	}

	public String stringValue(String path, String dflt) {
		return value(path, dflt);
	}

	public String valueOrDefault(String path, String dflt) {
		return value(path, dflt);
	}

	public String rawValue(String path) {
		return value(path);
	}

	public String getValue(String path) {
		return value(path);
	}

	public String getString(String path) {
		return value(path);
	}

	public String getText(String path) {
		return value(path);
	}

	public String textValue(String path) {
		return value(path);
	}

	public String childText(String path) {
		return value(path);
	}

	public String elementValue(String path) {
		return value(path);
	}

	/** An attribute: "@name" or a bare name. */
	public String attr(String path) {
		// A bare name such as "id" becomes "@id". A path containing a slash or an @ is left as it
		// is, so "a/id" reads an element's text.
		return value(path.indexOf('@') < 0 && path.indexOf('/') < 0 ? "@" + path : path);
	}

	public String attributeValue(String path) {
		return attr(path);
	}

	public String getAttribute(String path) {
		return attr(path);
	}

	// ---- typed values (absent gives the default, or 0/false; a bad number throws NumberFormatException)

	public boolean booleanValue(String path) {
		return booleanValue(path, false);
	}

	public boolean booleanValue(String path, boolean dflt) {
		String v = value(path);
		return v == null ? dflt : Boolean.parseBoolean(v.trim());
	}

	public boolean getBoolean(String path) {
		return booleanValue(path, false);
	}

	public boolean getBoolean(String path, boolean dflt) {
		return booleanValue(path, dflt);
	}

	public boolean boolAttr(String path, boolean dflt) {
		String v = attr(path);
		return v == null ? dflt : Boolean.parseBoolean(v.trim());
	}

	public boolean getBooleanAttribute(String path) {
		return boolAttr(path, false);
	}

	public Long longValue(String path, Long dflt) {
		String v = value(path);
		return v == null ? dflt : Long.valueOf(Long.parseLong(v.trim()));
	}

	public long longValue(String path, long dflt) {
		return longValue(path, dflt, 10);
	}

	public long longValue(String path, long dflt, int radix) {
		String v = value(path);
		return v == null ? dflt : Long.parseLong(v.trim(), radix);
	}

	public long longValue(String path) {
		return longValue(path, 0L);
	}

	public long longValueOr(String path, long dflt) {
		return longValue(path, dflt);
	}

	public long getLong(String path) {
		return longValue(path, 0L);
	}

	public long getLong(String path, long dflt) {
		return longValue(path, dflt);
	}

	public long getLongPath(String path) {
		return longValue(path, 0L);
	}

	public Long optionalLongValue(String path, Long dflt) {
		return longValue(path, dflt);
	}

	public Long getLongOrNull(String path, Long dflt) {
		return longValue(path, dflt);
	}

	public int intValue(String path) {
		return intValue(path, 0);
	}

	public int intValue(String path, int dflt) {
		return getInt(path, dflt, 10);
	}

	public int intValueOr(String path, int dflt) {
		return intValue(path, dflt);
	}

	public int getInt(String path) {
		return intValue(path, 0);
	}

	public int getInt(String path, int dflt) {
		return intValue(path, dflt);
	}

	public int getInt(String path, int dflt, int radix) {
		String v = value(path);
		return v == null ? dflt : Integer.parseInt(v.trim(), radix);
	}

	public double doubleValue(String path, double dflt) {
		String v = value(path);
		return v == null ? dflt : Double.parseDouble(v.trim());
	}

	public double doubleAttr(String path, double dflt) {
		String v = attr(path);
		return v == null ? dflt : Double.parseDouble(v.trim());
	}

	public float floatValue(String path, float dflt) {
		String v = value(path);
		return v == null ? dflt : Float.parseFloat(v.trim());
	}

	public float getFloat(String path, float dflt) {
		return floatValue(path, dflt);
	}

	/** A date as the server writes it (see arc.utils.DateTime), or null when absent. */
	public Date dateValue(String path) {
		String v = value(path);
		if (v == null) {
			return null;
		}
		try {
			// Parsed in this JVM's default time zone; a parse failure is rethrown as
			// IllegalArgumentException naming the path and the text.
			return arc.utils.DateTime.parseDate(v.trim(), TimeZone.getDefault());
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException("Invalid date in " + path + ": " + v, e);
		}
	}

	// ---- text form

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuilder sb) {
		sb.append('<').append(name);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"").append(SettingsWriter.escape(a.getValue())).append('"');
		}
		if (text == null && children.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		// Own text is written before all children, so mixed content read from a DOM comes back
		// with its text joined in front of the child elements.
		if (text != null) {
			sb.append(SettingsWriter.escape(text));
		}
		for (XmlElement c : children) {
			c.write(sb);
		}
		sb.append("</").append(name).append('>');
	}
}
