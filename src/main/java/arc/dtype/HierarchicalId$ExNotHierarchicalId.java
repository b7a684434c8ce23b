package arc.dtype;

/**
 * Thrown when text is not a hierarchical identifier of the form N.N.N.
 */
public class HierarchicalId$ExNotHierarchicalId
    extends Exception
{
    public HierarchicalId$ExNotHierarchicalId
    (
        String message
    )
    {
        super(message);
    }
}
