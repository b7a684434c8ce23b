/*
 * Describes hierarchical identifiers of the form N.N.N with any depth. Validation and parsing are
 * delegated to HierarchicalId, and load reads nothing, so the type has no configuration and one
 * shared INSTANCE serves everywhere.
 */
package app.upload;

import arc.dtype.HierarchicalId;

public class HierarchicalIdType extends DataType
  {
    public static final HierarchicalIdType INSTANCE = new HierarchicalIdType();
    
    @Override
    public boolean sameAs(DataType rhs)
      {
        if (super.sameAs(rhs) == false)
            return false;
        
        return true;
      }

    @Override
    public void load(XmlElement elem, LoadContext context)
      {
      }

    @Override
    public String getTypeName()
      {
        return typeName();
      }
    
    @Override
    public DataType copy()
      {
        // With no fields to copy, the instance itself serves as its copy.
        return this;
      }
    
    /**
     * @param object Object to be formatted.
     * @return String representation of object.
     */
    @Override
    public String format(Object object)
      {
        return object.toString();
      }
    
    @Override
    public boolean isValid(String value)
      {
        return HierarchicalId.isValid(value);
      }
    
    @Override
    public Object coerce(Object object) throws HierarchicalId.ExNotHierarchicalId
      {
        // Existing HierarchicalId values pass through; anything else is parsed from its string
        // form, throwing ExNotHierarchicalId when the text does not fit.
        if (object instanceof HierarchicalId)
            return object;
        else
            return HierarchicalId.parse(object.toString());
      }
    
    @Override
    public int getTypeId()
      {
        return 18;
      }
    
    public static String typeName()
      {
        return "hierarchical-id";
      }
    
    @Override
    public String describe()
      {
        return "A hierarchical identifier of the form N.N.N - arbitrary depth";
      }

    @Override
    public Class getValueClass()
      {
        return HierarchicalId.class;
      }  
  }
