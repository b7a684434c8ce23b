/*
 * Describes identifier strings checked by length and by character class. The first character must
 * be a letter, underscore or configured extra character, and later ones may also be digits, '-' or
 * '.'. A single ':' namespace separator is allowed only when the type permits namespaces. load
 * reads only the length bounds from XML, so the namespace flag and extra characters keep their
 * constructor values.
 */
package app.upload;

public class IdentifierType extends DataType
  {
    public static final IdentifierType DEFAULT = new IdentifierType();
    
    /**
     * Namespaced identifiers with the default minimum length of one and no upper limit.
     */
    public static final IdentifierType NAMESPACED = new IdentifierType(true,Integer.MAX_VALUE);

    /**
     * Creates a non-namespace qualified identifier with no maximum length.
     */
    public IdentifierType()
      {
        allowsNamespace = false;
        minLength = 1;
        maxLength = Integer.MAX_VALUE;
        extraChars = null;
      }
    
    public IdentifierType(boolean allowNS, int maxLen)
      {
        this(allowNS,1,maxLen);
      }
      
    public IdentifierType(boolean allowNS, int minLen, int maxLen)
      {
        this(allowNS,minLen,maxLen,null);
      }

    public IdentifierType
      (boolean allowNS,
       int minLen, 
       int maxLen,
       char [] extra)
      {
        allowsNamespace = allowNS;
        minLength = minLen;
        maxLength = maxLen;
        extraChars = extra;
      }

    @Override
    public boolean sameAs(DataType rhs)
      {
        if (super.sameAs(rhs) == false)
            return false;
        
        IdentifierType other = (IdentifierType) rhs;
        
        if (allowsNamespace != other.allowsNamespace)
            return false;
        
        if (minLength != other.minLength)
            return false;
        
        if (maxLength != other.maxLength)
            return false;
        
        if (!ObjectUtil.equal(extraChars,other.extraChars))
            return false;
                
        return true;
      }

    @Override
    public void load(XmlElement elem, LoadContext context)
      {
        // Missing restriction values fall back to a minimum of one and no maximum.
        minLength = elem.getInt(restrictionPath(typeName(),"min-length"),1);
        maxLength = elem.getInt(restrictionPath(typeName(),"max-length"),Integer.MAX_VALUE);
      }

    @Override
    public String getTypeName()
      {
        return typeName();
      }
    
    @Override
    public DataType copy()
      {
        return new IdentifierType(allowsNamespace,minLength,maxLength,extraChars);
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
        if (value == null)
            return false;

        // Both length bounds are inclusive; the separator counts toward the length.
        if (value.length() < minLength || value.length() > maxLength)
            return false;

        boolean begun = false;
        // An empty string reaches here only when minLength allows it, and then passes.
        for (int i = 0; i < value.length(); i++)
          {
            char ch = value.charAt(i);
            
            // Position zero is checked only as a start character, so a leading ':' fails unless
            // ':' is among the extra characters.
            if (i == 0)
              {
                if (!isIdentifierStart(ch, extraChars))
                    return false;
              }
            else
            if (ch == ':')
              {
                if (!allowsNamespace)
                    return false;
   
                // Only one namespace qualifier per identifier allowed           
                if (begun)
                    return false;
                
                begun = true;
              }
            else
              {
                if (!isIdentifierPart(value.charAt(i), extraChars))
                    return false;
              }
          }
        
        return true;
      }
    
    public static boolean isIdentifierStart(char ch, char [] extra)
      {
        // Character.isLetter accepts any Unicode letter, so "é" can start an identifier.
        if (Character.isLetter(ch) || ch == '_')
            return true;
        
        if (extra != null)
          {
            for (char c : extra)
                if (c == ch)
                    return true;
          }
        
        return false;          
      }

    public static boolean isIdentifierPart(char ch, char [] extra)
      {
        // Digits are allowed only after the first character, so "1abc" fails while "a1bc" passes.
        if (Character.isLetterOrDigit(ch)
             || ch == '_' || ch == '-' || ch == '.')
            return true;
        
        if (extra != null)
          {
            for (char c : extra)
                if (c == ch)
                    return true;
          }
        
        return false;
      }
    
    @Override
    public Object coerce(Object object)
      {
        return object;
      }
    
    @Override
    public int getTypeId()
      {
        return 9;
      }
    
    public static String typeName()
      {
        return "identifier";
      }
    
    @Override
    public String describe()
      {
        String desc;
        
        if (allowsNamespace)
            desc = "a namespace qualfied identifier - namespace separated by ':' is optional (e.g. ns:id)";
        else
            desc = "an identifier";
        
        // A limited type mentions its maximum, e.g. maxLength 32 gives "an identifier (up to 32
        // characters) that can include...".
        if (maxLength == Integer.MAX_VALUE)
            desc += " that can include the following characters: " +
                    "[a-z,A-Z,_] followed by any number of [a-z,A-Z,0-9,_,-,.]";
        else
            desc += " (up to " + maxLength + " characters)" + 
                    " that can include the following characters: " +
                    "[a-z,A-Z,_] followed by any number of [a-z,A-Z,0-9,_,-,.]";
        
        return desc;
      }

    @Override
    public Class getValueClass()
      {
        return null;
      }

    private boolean allowsNamespace;
    private int minLength;
    private int maxLength;
    private char [] extraChars;
  }
