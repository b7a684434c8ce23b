package app.upload;

/**
 * The UTF-8 decoder held by arc.nxml.XmlUTF8Reader (which calls nothing on it yet).
 */
public class Utf8Decoder {
}
