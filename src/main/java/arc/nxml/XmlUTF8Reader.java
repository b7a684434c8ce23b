/*
 * Holds one static UTF-8 decoder shared across the whole class.
 */
package arc.nxml;

import app.upload.Utf8Decoder;

public class XmlUTF8Reader {
    private final static Utf8Decoder decoder = new Utf8Decoder();
}
