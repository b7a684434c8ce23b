/*
 * Describes an enumerated value type whose allowed values come from one of three sources: a fixed
 * list of entries, a named dictionary, or a named service checked through a ServiceValidator
 * shared by all instances. load picks the source from XML. describe, isValid and coerce then
 * consult the sources in the order dictionary, service, entries, so the first one set wins. When
 * loaded, dictionaries are case-insensitive and services case-sensitive, while entry lists take
 * their case rule from XML or from the constructor.
 */
package app.upload;

import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

public class EnumerationType extends DataType
  {
    public EnumEntry[] getEntries()
      {
        return entries;
      }
    
    @Override
    public boolean sameAs(DataType rhs)
      {
        if (super.sameAs(rhs) == false)
            return false;
        
        // The cast succeeds only for an EnumerationType, so super.sameAs must already have
        // returned false for any other class.
        EnumerationType other = (EnumerationType) rhs;
        
        if (caseSensitive != other.caseSensitive)
            return false;
        
        // Two null entry arrays count as equal; a null array never equals a non-null one, even an
        // empty one.
        if (entries == null && other.entries != null)
            return false;
        
        if (entries != null && other.entries == null)
            return false;
        
        if (entries != null)
          {
            if (entries.length != other.entries.length)
                return false;
            
            // Entries are compared pairwise by position, so the same values in a different order
            // make the types differ.
            for (int i = 0; i < entries.length; i++)
                if (entries[i].sameAs(other.entries[i]) == false)
                    return false;
          }
        
        if (!ObjectUtil.equal(serviceName,other.serviceName))
            return false;
        
        if (!ObjectUtil.equal(dictionary,other.dictionary))
            return false;
        
        return true;
      }

    @Override
    public void load(XmlElement elem, LoadContext context)
      {
        try
          {
            // With no restriction child the older attribute form is read instead; fields the
            // chosen branch does not touch keep their previous values.
            XmlElement restriction = elem.getChild(restrictionPath(typeName()));
                        
            if (restriction == null)
              {
                String jar = elem.getAttribute("@dictionary");
                
                if (jar == null)
                  {  
                    String values = elem.getAttribute("@enumerated-values");
                    
                    if (values != null)
                      {
                        // The tokenizer splits on commas, drops empty tokens and does not trim, so
                        // "a,,b" gives two entries and "a, b" gives "a" and " b"; entries from
                        // this form have no description.
                        StringTokenizer izer = new StringTokenizer(values,",",false);
                        entries = new EnumEntry[izer.countTokens()];
                        for (int i = 0; izer.hasMoreTokens(); i++)
                            entries[i] = new EnumEntry(izer.nextToken(),null);
                      }
                    
                    caseSensitive = elem.getBooleanAttribute("@case-sensitive");
                  }
                else
                  {
                    // A dictionary attribute takes precedence over any enumerated-values
                    // attribute, and dictionary matching is case-insensitive.
                    dictionary = new Dictionary(jar);
                    caseSensitive = false;
                  }
              }
            else
              {
                // The dictionary reference is tested before the service reference, so a
                // restriction naming both uses only the dictionary.
                String dictionaryRef = restriction.getAttribute("dictionary");
                String serviceRef = restriction.getAttribute("service");
                
                if (dictionaryRef != null)
                  {
                    dictionary = new Dictionary(dictionaryRef);
                    caseSensitive = false;
                  }
                else 
                if (serviceRef != null)
                  {
                    serviceName = serviceRef;
                    caseSensitive = true;
                  }
                else
                  {
                    Collection values = restriction.getChildren("value");
                    
                    // An enumerated restriction with no dictionary or service must list its
                    // values, otherwise loading fails.
                    if (values == null)
                        throw new Exception
                            ("Missing restriction 'value' for enumerated type");
                    
                    entries = new EnumEntry[values.size()];
                    
                    int i = 0;
                    for (Iterator iter = values.iterator(); iter.hasNext(); /**/)
                      {
                        XmlElement valueElem = (XmlElement) iter.next();
                        
                        entries[i++] = new EnumEntry
                            (valueElem.getText(),
                             valueElem.getAttribute("@description"));
                      }
                    
                    // In this form case sensitivity defaults to false when the child is absent.
                    caseSensitive = restriction.getBoolean("case-sensitive",false);  
                  }
              }
          }
        catch (Throwable thr)
          {
            // rethrow passes the original throwable on unchanged, including checked exceptions,
            // without wrapping it.
            throw rethrow(thr);
          }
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
        
        // Only one source is described, in the same priority order isValid uses.
        if (dictionary != null)
            description = "a term contained in the dictionary " + dictionary.getName();
        else if (serviceName != null)
            description = "a value returned by the service " + serviceName;
        else
          {
            String desc = "one of [";
            
            // With no entries this yields "one of []"; each entry is rendered through its own
            // toString().
            for (int i = 0; entries != null && i < entries.length; i++)
              {
                if (i != 0)
                    desc += ", ";
                
                desc += entries[i];
              }
            
            desc += "]";

            description = desc;
          }
        
        return description;
      }
    
    @Override
    public boolean isValid(String value)
      {
        if (value == null)
            return false;

        if (dictionary != null)
          {
            boolean accepted;
            
            try
              {
                // Any exception from the dictionary filter counts as rejection rather than
                // propagating.
                accepted = dictionary.getFilter().accepts(value);
              }
            catch (Throwable thr)
              {
                accepted = false;
              }
            
            return accepted;
          }

        if (serviceName != null)
          {
            // The validator is static and shared, so while it is null every value of a
            // service-backed type is invalid.
            if (serviceValidator == null)
                return false;
            
            try
              {
                return serviceValidator.validate(serviceName,value,caseSensitive);
              }
            catch (Throwable ex)
              {
                return false;
              }
          }
        
        // Example: entries {"Red","Green"} with caseSensitive false accept "RED"; with
        // caseSensitive true only the exact "Red" matches.
        for (int i = 0; entries != null && i < entries.length; i++)
          {
            EnumEntry tv = entries[i];
            
            if (caseSensitive)
              {
                if (tv.getValue().equals(value))
                    return true;
              }
            else
              {
                if (tv.getValue().equalsIgnoreCase(value))
                    return true;
              }
          }
        
        return false;
      }
    
    @Override
    public Object coerce(Object object)
      {
        return object;
      }
    
    @Override
    public Object coerce(Object value, String context)
      {
        // Context-dependent coercion applies only to dictionary-backed types with a non-empty
        // context that the dictionary's filter supports; every other case returns the value
        // untouched.
        if (dictionary == null)
            return value;

        if (context == null || context.equals(""))
            return value;
        
        ItemFilter filter = dictionary.getFilter();
        
        if (!filter.supports(context))
            return value;
        else
          {
            // The filter receives the value's string form; a null result falls back to the
            // original value.
            String result = (String) filter.filter(value.toString(),context,null);
            if (result == null)
                return value;
            
            return result;
          }
      }

    @Override
    public int getTypeId()
      {
        return 5;
      }
    
    public static String typeName()
      {
        return "enumeration";
      }
    
    @Override
    public DataType copy()
      {
        EnumerationType enm = new EnumerationType(false);
        return enm; 
      }
    
    public Dictionary getDictionary()
      {
        return dictionary;
      }
    
    public String getServiceName()
      {
        return serviceName;
      }

    @Override
    public Class getValueClass()
      {
        return null;
      }
    
    public EnumerationType(boolean caseSensitive)
      {
        entries = null;
        this.caseSensitive = caseSensitive;
      }

    public EnumerationType(String [] values, boolean caseSensitive)
      {
        entries = new EnumEntry[values.length];
        
        int i = 0;
        for (String tv : values)
            entries[i++] = new EnumEntry(tv,null);
        
        this.caseSensitive = caseSensitive;
      }

    public EnumerationType(String [] values)
      {
        this(values,false);
      }

    public EnumerationType()
      {
        entries = null;
        caseSensitive = false;
      }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
      {
        throw (T) thrown;
      }
    
    private EnumEntry [] entries = null;
    /**
     * The initializer is overwritten by every constructor, each of which sets caseSensitive
     * explicitly.
     */
    private boolean caseSensitive = true;
    private Dictionary dictionary = null;
    private String serviceName = null;   
    /**
     * Static, so one validator serves every EnumerationType instance.
     */
    private static ServiceValidator serviceValidator = null;
  }
