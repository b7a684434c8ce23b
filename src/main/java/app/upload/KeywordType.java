/*
 * Describes free-form keyword values: any non-null string is valid, coerce returns its input
 * unchanged, and format uses toString. An optional dictionary field switches describe and
 * validation to dictionary terms. load reads nothing from XML, and copy builds a fresh instance.
 */
package app.upload;

public class KeywordType extends DataType
  {
    public static final KeywordType INSTANCE = new KeywordType();
    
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
    public DataType copy()
      {
        KeywordType enm = new KeywordType();
        return enm; 
      }
    
    @Override
    public String getTypeName()
      {
        return typeName();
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
    public String describe()
      {
        String description;
        
        // Without a dictionary the description stays generic, matching the acceptance of any
        // non-null value.
        if (dictionary == null)
            description = "a keyword";
        else
            description = "a term contained in the dictionary " + dictionary.getName();
        
        return description;
      }
    
    @Override
    public boolean isValid(String value)
      {
        // Null is the one value always rejected, whatever the dictionary holds.
        if (value == null)
            return false;

        if (dictionary != null)
          {
            try
              {
                dictionary.getFilter().accepts(value);
              }
            catch (Throwable thr)
              {
                return false;
              }
            
            return true;
          }
                
        return true;
      }
    
    @Override
    public Object coerce(Object object)
      {
        return object;
      }

    @Override
    public int getTypeId()
      {
        return 17;
      }
    
    public static String typeName()
      {
        return "keyword";
      }

    @Override
    public Class getValueClass()
      {
        return null;
      }

    private Dictionary dictionary = null; 
  }
