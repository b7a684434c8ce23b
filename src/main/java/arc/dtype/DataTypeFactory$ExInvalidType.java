package arc.dtype;

public class DataTypeFactory$ExInvalidType
    extends Exception
{
    /**
     * Message names the type, for example "The data type 'foo' is not known".
     */
    public DataTypeFactory$ExInvalidType
    (
        String typeName
    )
    {
        super("The data type '" + typeName + "' is not known");
    }
}
