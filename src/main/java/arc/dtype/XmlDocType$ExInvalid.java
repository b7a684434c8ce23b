package arc.dtype;

/**
 * Thrown when a value is not a valid XML document for XmlDocType.
 */
public class XmlDocType$ExInvalid
    extends Exception
{
    /**
     * Message names the value and the parser's reason.
     */
    public XmlDocType$ExInvalid
    (
        String value,
        String message
    )
    {
        super("Invalid XML document '" + value + "': " + message);
    }
}
