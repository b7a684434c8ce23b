/*
 * Checks the XML helpers used for server replies and request arguments. readsByPath parses a reply
 * and reads elements, attributes and predicates by path, with defaults for what is missing.
 * writerRules builds arguments with SettingsWriter, wraps them in an args element taken from
 * XmlWriterPool, and parses the result back.
 */
package app.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

import arc.xml.XmlDoc;

/** Replies and settings are read by path; request arguments are written by the rules the server relies on. */
class XmlTest {

	@Test
	void readsByPath() throws Exception {
		XmlElement r = new XmlDoc().parse(new StringReader("<response><reply type=\"result\"><result>"
				+ "<share id=\"42\"><name>A &amp; B</name><valid arg=\"x\">false</valid>"
				+ "<valid arg=\"y\">true<message>ok</message></valid><size>10</size><size>20</size></share>"
				+ "</result></reply></response>"));
		assertEquals("response", r.name());
		assertEquals("result", r.element("reply").attribute("type").text());
		XmlElement share = r.element("reply/result/share");
		assertEquals(42, share.longValue("@id"));
		assertEquals("42", r.value("reply/result/share/@id"));
		// The &amp; entity is expected to read back as a plain ampersand.
		assertEquals("A & B", share.value("name"));
		// The predicates pick between the two valid elements by their arg attribute; y must read
		// true even though it also has a message child.
		assertTrue(share.selectSingle("valid[@arg='y']").isTrue());
		assertFalse(share.selectSingle("valid[@arg='x']").isTrue());
		assertEquals("ok", share.value("valid[@arg='y']/message"));
		assertEquals(2, share.elements("size").size());
		// With two size elements, the first one's value, 10, is returned.
		assertEquals(10, share.longValue("size", 0L));
		// Absent paths yield null or the given default instead of throwing.
		assertNull(share.elements("missing"));
		assertNull(share.value("name/@missing"));
		assertEquals(7, share.intValue("missing", 7));
		assertTrue(share.booleanValue("missing", true));
		// An unclosed document is a parse error.
		assertThrows(XmlDoc.ExParseError.class, () -> new XmlDoc().parse(new StringReader("<response><reply>")));
	}

	@Test
	void writerRules() throws Exception {
		SettingsWriter args = new SettingsWriter("args");
		// The null session value drops that attribute from the output, and the text's markup
		// characters are escaped so they read back unchanged.
		args.add("token", new String[] { "type", "asset.shareable", "session", null }, "a<b&\"c\"");
		args.push("list");
		args.add("n", 3);
		args.pop();
		String built = args.document();
		// document() yields only the contents, without the args root, so the text can be embedded
		// in a call's own args element.
		assertFalse(built.contains("<args>"));
		assertFalse(built.contains("session"));

		// Wrapped as ServerConnection wraps the arguments of a call.
		SettingsWriter request = XmlWriterPool.acquire();
		request.push("args");
		request.addXml(built);
		// A null fragment must not break the document.
		request.addXml(null);
		request.pop();
		XmlElement root = new XmlDoc().parse(new StringReader(request.document()));
		// The pooled writer goes back to the pool after use.
		XmlWriterPool.release(request);
		assertEquals("a<b&\"c\"", root.value("token"));
		assertEquals("asset.shareable", root.value("token/@type"));
		assertNull(root.value("token/@session"));
		assertEquals(3, root.intValue("list/n"));
	}
}
