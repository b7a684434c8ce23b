/*
 * Describes list values written as one string of items separated by a delimiter, each item
 * belonging to another DataType. load resolves the item type by name through DataTypeFactory and
 * reads the separator. isValid and coerce split the text the same way and hand each token to the
 * item type, so item rules decide the result for the whole list.
 */
package app.upload;

import arc.dtype.DataTypeFactory;
import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;

import java.text.ParseException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class ListType extends DataType
  {
    public ListType
      (DataType itemType,
       String separator)
      {
        this.itemType = itemType;
        this.separator = separator;
      }

    /**
     * Both fields stay null until load runs, and sameAs and describe dereference them.
     */
    public ListType()
      {
      }
    
    @Override
    public boolean sameAs(DataType rhs)
      {
        if (super.sameAs(rhs) == false)
            return false;
        
        ListType other = (ListType) rhs;
        
        // The separator is compared before the item types.
        if (separator.equals(other.separator) == false)
            return false;
        
        if (itemType.sameAs(other.itemType) == false)
            return false;
        
        return true;
      }
    
    @Override
    public void load(XmlElement elem, LoadContext context)
      {
        itemType = DataTypeFactory.lookup(elem.getAttribute("@of"));
        separator = elem.getAttribute("@separator");
      }

    @Override
    public String getTypeName()
      {
        return typeName();
      }
    
    @Override
    public DataType copy()
      {
        return new ListType(itemType,separator);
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
        // StringTokenizer treats the separator as a set of single delimiter characters and skips
        // empty tokens, so with "," the text "1,,2" gives two items and an empty string is valid.
        StringTokenizer izer = new StringTokenizer(value,separator);
        while (izer.hasMoreTokens())
          {
            String token = izer.nextToken();
            if (itemType.isValid(token) == false)
                return false;
          } 
        
        return true;
      }
    
    @Override
    public Object coerce(Object object) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ParseException
      {
        // A value that is already a List is returned as it is, without checking its items.
        if (object instanceof List)
            return object;
        
        StringTokenizer izer = new StringTokenizer
            (object.toString(),separator);
        
        List list = new Vector(izer.countTokens());
        
        while (izer.hasMoreTokens())
          {
            String token = izer.nextToken();
            // Any exception from the item type's coerce, such as a ParseException, propagates and
            // aborts the whole list.
            Object item = itemType.coerce(token);       
            list.add(item);
          }
                 
        return list;
      }
    
    @Override
    public int getTypeId()
      {
        return 11;
      }
    
    public static String typeName()
      {
        return "list";
      }
    
    @Override
    public String describe()
      {        
        return "List of " + itemType.getTypeName() + "(" + itemType.describe() + ") separated by '" + separator + "'";
      }

    @Override
    public Class getValueClass()
      {
        return null;
      }

    private DataType itemType;
    private String separator;
  }
