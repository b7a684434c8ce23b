package arc.xml;

import app.upload.XmlElement;

import java.io.IOException;
import java.io.Reader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Parses an XML document with the JDK's parser into app.upload.XmlElement.
 */
public class XmlDoc {

	/** The document could not be parsed. */
	public static class ExParseError extends IOException {
		public ExParseError(String message, Throwable cause) {
			super(message, cause);
		}
	}

	private XmlElement root;

	/** Requests are written as XML 1.0. */
	public static boolean xml11Enabled() {
		return false;
	}

	/** Parses the document and returns its root element. */
	public XmlElement parse(Reader reader) throws ExParseError, IOException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			f.setExpandEntityReferences(false);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
			root = new XmlElement(b.parse(new InputSource(reader)).getDocumentElement());
			return root;
		} catch (org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
			throw new ExParseError(e.getMessage(), e);
		}
	}

	public XmlElement root() {
		return root;
	}
}
