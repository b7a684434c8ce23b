/*
 * Reads an XML configuration file once, on first request, and keeps the parsed root element. An
 * unreadable, empty or unparsable file yields an empty "properties" element instead of an error.
 */
package app.upload;

import arc.xml.XmlDoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ConfigFile {

    public ConfigFile(File file) {
        this.file = file;
    }

    public XmlElement getConfig() {
        // The result is cached, including the empty fallback, so later changes to the file are not
        // seen by this object.
        if (config == null) {
            config = readConfigSafely(file);
        }
        return config;
    }

    private XmlElement readConfigSafely(File file) {
        try {
            // A missing file fails canRead too, so it gets the empty element without an exception
            // being raised.
            if (!file.canRead() || file.length() <= 0L) {
                return new XmlElement("properties");
            } else {
                return parseXml(file);
            }
        } catch (Throwable e) {
            // Any failure is printed to standard error and replaced by an empty element, so
            // getConfig never passes on an exception from reading.
            System.err.println(String.format(
                    "Failed to read configuration from file %s: %s", file, e));
            return new XmlElement("properties");
        }
    }

    private XmlElement parseXml(File file) throws XmlDoc.ExParseError,
            IOException, ParserConfigurationException, SAXException {
        FileInputStream fis = new FileInputStream(file);
        try {
            XmlDoc doc = new XmlDoc();
            doc.parse(new InputStreamReader(fis));
            return doc.root();
        } finally {
            fis.close();
        }
    }

    private final File file;
    private XmlElement config;
}
