/*
 * Defines a data type whose values are XML documents parsed by XmlDoc. isValid and isValidFragment
 * both succeed exactly when a full parse of the text succeeds. coerce returns the parsed document
 * or raises ExInvalid. The type has no per-instance configuration, so load does nothing and copy
 * hands back the shared INSTANCE.
 */
package arc.dtype;

import app.upload.DataType;
import app.upload.LoadContext;
import app.upload.XmlElement;
import arc.xml.XmlDoc;

import java.io.StringReader;

public class XmlDocType extends DataType {
    // Predefined instance.
    public static final XmlDocType INSTANCE =
        new XmlDocType();

    //======================================================================
    // Member Functions
    //======================================================================

    @Override
    public boolean isValid( String value ) {
        // A null value fails when the StringReader is built and so returns false.
        try {

            XmlDoc xdoc = new XmlDoc();
            xdoc.parse(new StringReader(value));
            return true;

        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public Object coerce(Object value)
        throws ExInvalid
    {
        // Null passes through as null instead of failing, unlike isValid, which rejects it.
        if (value == null) {
            return null;
        }

        // An XmlDoc passes through unchanged. Anything else is parsed from its text, and parser
        // errors are wrapped in ExInvalid.
        if (value instanceof XmlDoc) {
            return value;
        } else {
            String strVal = value.toString();
            try {
                XmlDoc XmlDoc = new XmlDoc();
                XmlDoc.parse(new StringReader(strVal));
                return XmlDoc;
            } catch (Throwable t) {
                // For input "<a>" the message reads "Invalid XML document '<a>': " followed by the
                // parser's localized reason.
                throw new ExInvalid(strVal, t.getLocalizedMessage());
            }
        }
    }

    public boolean isValidFragment( String text ) {
        try {
            XmlDoc doc = new XmlDoc();

            doc.parse(new StringReader(text));

            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public String describe() {
        return "XML document fragment";
    }


    @Override
    public int getTypeId() {
        return 16;
    }


    @Override
    public String getTypeName() {
        return typeName();
    }

    public static String typeName() {
        return "document";
    }


    @Override
    public void load(XmlElement dtypeElem, LoadContext env)
    {
    }

    @Override
    public String format(Object value) {
        return value.toString();
    }

    @Override
    public DataType copy() {
        // Returning the singleton works because load leaves the instance unchanged, so
        // DataTypeFactory.create hands every caller the same object.
        return INSTANCE;
    }

    /**
     * Returns false.
     */
    @Override
    public boolean allowsEmpty() {
        return false;
    }

    @Override
    public Class getValueClass() {
        // No value class, so DataTypeFactory.findTypeFor never selects this type.
        return null;
    }

    /**
     * Thrown when a value is not a valid XML document for XmlDocType.
     */
    public static class ExInvalid
        extends Exception
    {
        /**
         * Message names the value and the parser's reason.
         */
        public ExInvalid
        (
            String value,
            String message
        )
        {
            super("Invalid XML document '" + value + "': " + message);
        }
    }
}
