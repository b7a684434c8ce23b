/*
 * Describes a bounded integer type with a configurable radix. load reads the radix and bounds from
 * a restriction child or from @min/@max attributes, and isValid parses text in that radix and
 * checks it against inclusive bounds. Integer.MIN_VALUE and MAX_VALUE double as open bounds: the
 * parse methods map "-infinity" and "infinity" to them, and formatInt maps them back, so describe
 * prints an unbounded type as [-infinity,infinity].
 */
package app.upload;

public class IntegerType extends DataType
  {
    public final static IntegerType ANY = new IntegerType();        
    /**
     * NON_NEGATIVE includes zero, POSITIVE starts at one, and NEGATIVE stops at minus one.
     */
    public final static IntegerType NON_NEGATIVE = new IntegerType(0,Integer.MAX_VALUE);
    public final static IntegerType POSITIVE = new IntegerType(1,Integer.MAX_VALUE);
    public final static IntegerType NEGATIVE = new IntegerType(Integer.MIN_VALUE,-1);
    
    public IntegerType()
      {
        minimum = Integer.MIN_VALUE;
        maximum = Integer.MAX_VALUE;
        radix = 10;
      }
    
    public IntegerType(int minimum, int maximum)
      {
        this.minimum = minimum;
        this.maximum = maximum;
        this.radix = 10;
      }
    
    @Override
    public boolean sameAs(DataType rhs)
      {
        if (super.sameAs(rhs) == false)
            return false;
        
        IntegerType other = (IntegerType) rhs;
        
        if (minimum != other.minimum)
            return false;
        
        if (maximum != other.maximum)
            return false;
        
        if (radix != other.radix)
            return false;
        
        return true;
      }
    
    @Override
    public void load(XmlElement elem, LoadContext context)
      {
        XmlElement restriction = elem.getChild(restrictionPath(typeName()));
                    
        if (restriction == null)
          {
            // The attribute-only form is always decimal.
            radix = 10;
            minimum = elem.getInt("@min",Integer.MIN_VALUE,radix);
            maximum = elem.getInt("@max",Integer.MAX_VALUE,radix);
          }
        else
          {
            // The radix is read first so that the fallback @min and @max attributes are read in
            // the same radix that validation will use.
            radix = restriction.getInt("radix",10);
            
            minimum = restriction.getInt("minimum",
              elem.getInt("@min",Integer.MIN_VALUE,radix));
            
            maximum = restriction.getInt("maximum",
              elem.getInt("@max",Integer.MAX_VALUE,radix));
          }
      }
    
    @Override
    public String getTypeName()
      {
        return typeName();
      }

    /**
     * Parse a decimal integer number 
     * 
     * @param text Integer number
     * @return Parsed integer
     */
    public static int parseInt(String text)
      {
        try
          {
            // Null is refused with an exception; a NumberFormatException from Integer.parseInt,
            // e.g. for "12x", propagates as it is, while " 42 " is trimmed and gives 42.
            if (text == null)
                throw new Exception
                    ("Null value cannot be converted to an integer.");
            
            String trimmed = text.trim();

            if (trimmed.equalsIgnoreCase("-infinity"))
                return Integer.MIN_VALUE;
            
            if (trimmed.equalsIgnoreCase("infinity"))
                return Integer.MAX_VALUE;
            
            return Integer.parseInt(trimmed);
          }
        catch (Throwable t)
          {
            throw rethrow(t);
          }
      }
    
    /**
     * Parse an integer number (any radix)
     * 
     * @param text Integer number
     * @param dflt Default value to be returned if text is null 
     * @param radix Number radix (base)
     * @return Parsed integer or default
     */
    public static int parseIntOrDefault(String text, int dflt, int radix)
      {
        try
          {
            // Null returns the default without parsing; only non-null text can fail.
            if (text == null)
                return dflt;
            
            String trimmed = text.trim();

            if (trimmed.equalsIgnoreCase("-infinity"))
                return Integer.MIN_VALUE;
            
            if (trimmed.equalsIgnoreCase("infinity"))
                return Integer.MAX_VALUE;
            
            try
              {
                return Integer.parseInt(trimmed,radix);
              }
            catch (Throwable thr)
              {
                // The library exception is replaced by one quoting the trimmed text, thrown
                // unchecked through rethrow.
                throw new Exception
                    ("Cannot convert \"" + trimmed + "\" to integer");
              }
          }
        catch (Throwable t)
          {
            throw rethrow(t);
          }
      }
    
    @Override
    public boolean isValid(String value)
      {
        if (value == null)
            return false;

        int ivalue;
        
        try
          {
            // Because null was rejected above, the default never applies here; example with radix
            // 16: "1F" gives 31, while "1G" fails and reports invalid.
            ivalue = parseIntOrDefault(value,Integer.MIN_VALUE,radix);
          }
        catch (Throwable thr)
          {
            return false;
          }
        
        // Both bounds are inclusive, so "infinity" parses to MAX_VALUE and is valid for ANY and
        // NON_NEGATIVE but not for NEGATIVE.
        if (ivalue >= minimum && ivalue <= maximum)
            return true;
        else
            return false;
      }
    
    @Override
    public Object coerce(Object object)
      {
        if (object instanceof Integer)
            return object;
        
        // Non-Integer input is parsed from its string form, so unparseable text throws from
        // parseInt.
        return new Integer(parseInt(object.toString()));
      }
    
    @Override
    public int getTypeId()
      {
        return 10;
      }
    
    public static String typeName()
      {
        return "integer";
      }
    
    @Override
    public String describe()
      {
        return "Integer number (base "+radix+") in the range ["
              +formatInt(minimum,radix) + "," + formatInt(maximum,radix)+"]";
      }
    
    @Override
    public String format(Object object)
      {
        if (object instanceof String)
            return (String) object;
        
        // Strings pass through unchanged; other Numbers are narrowed with intValue, so a Long 5
        // prints "5" and MAX_VALUE prints "infinity".
        int value = ((Number) object).intValue();
        
        return formatInt(value,radix);
      }
    
    /**
     * Formats an integer number according to the specified base or radix.
     * Special cases for Integer.MIN_VALUE and Integer.MAX_VALUE handled.
     *  
     * @param value Integer to format
     * @param radix Radix or numeric base to use
     * @return Formatted string
     */
    public static String formatInt(int value, int radix)
      {
        if (value == Integer.MIN_VALUE)
            return "-infinity";
        else
        if (value == Integer.MAX_VALUE)
            return "infinity";
        else
          {
            // Negative values keep a leading minus sign: -255 in radix 16 becomes "-ff" and then
            // "-FF".
            String res = Integer.toString(value,radix);
            
            // Non-decimal digits are shown in upper case.
            if (radix != 10)
                res = res.toUpperCase();
            
            return res;
          }         
      }
        
    @Override
    public DataType copy()
      {
        IntegerType i = new IntegerType();
        return i;
      }
    
    @Override
    public Class getValueClass()
      {
        return Integer.class;
      }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
      {
        throw (T) thrown;
      }
    
    private int minimum;
    private int maximum;
    private int radix;
  }
