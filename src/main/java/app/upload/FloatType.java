/*
 * Describes a single-precision float type bounded by an inclusive range. load reads the bounds
 * from restriction children or from @min/@max attributes, isValid parses text and range-checks it,
 * and coerce turns text into Float objects. parseFloat and formatDouble both use the words
 * "infinity" and "-infinity", so the infinite default bounds survive a text round trip.
 */
package app.upload;

import java.text.DecimalFormat;

public class FloatType extends DataType
  {
    public static final FloatType UNBOUNDED = new FloatType();
    /**
     * The range includes zero itself, so "0" is valid and "-0.5" is not.
     */
    public static final FloatType NON_NEGATIVE = new FloatType(0,Float.POSITIVE_INFINITY);
    
    public FloatType()
      {
        minimum = Float.NEGATIVE_INFINITY;
        maximum = Float.POSITIVE_INFINITY;
      }
    
    public FloatType(float minimum, float maximum)
      {
        this.minimum = minimum;
        this.maximum = maximum;
      }
    
    @Override
    public boolean sameAs(DataType rhs)
      {
        if (super.sameAs(rhs) == false)
            return false;
        
        FloatType other = (FloatType) rhs;
        
        if (minimum != other.minimum)
            return false;
        
        if (maximum != other.maximum)
            return false;
        
        return true;
      }
    
    @Override
    public void load(XmlElement elem, LoadContext context)
      {
        XmlElement restriction = elem.getChild(restrictionPath(typeName()));
                    
        if (restriction == null)
          {
            minimum = elem.getFloat("@min",Float.NEGATIVE_INFINITY);
            maximum = elem.getFloat("@max",Float.POSITIVE_INFINITY);
          }
        else
          {
            // Each restriction bound falls back to the matching attribute, and then to an infinite
            // bound when both are absent.
            minimum = restriction.getFloat("minimum",
                       elem.getFloat("@min",Float.NEGATIVE_INFINITY));
            maximum = restriction.getFloat("maximum",
                       elem.getFloat("@max",Float.POSITIVE_INFINITY));
          }
      }

    @Override
    public String format(Object object)
      {
        if (object instanceof String)
            return (String) object;
        
        // Strings pass through unchanged; any other object must be a Float, or the cast throws
        // ClassCastException.
        double value = ((Float) object).doubleValue();
        
        return formatDouble(value);
      }
    
    /**
     * Plain decimal notation is used for finite values, so 1.0E10 prints as "10000000000"; a float
     * widened to double keeps its binary digits, so 0.1f prints as 0.10000000149011612.
     */
    public static String formatDouble(double value)
      {
        if (value == Float.NEGATIVE_INFINITY)
            return "-infinity";
        else
        if (value == Float.POSITIVE_INFINITY)
            return "infinity";
        else
        return decimalFormat.format(value);
      }
     
    @Override
    public String getTypeName()
      {
        return typeName();
      }
    
    @Override
    public boolean isValid(String value)
      {
        if (value == null)
            return false;

        float fvalue;
        
        try
          {
            // Parse failures, including null-free but non-numeric text such as "abc", report
            // invalid rather than throwing.
            fvalue = parseFloat(value);
          }
        catch (Throwable thr)
          {
            return false;
          }
        
        // Both bounds are inclusive; with infinite defaults "-infinity" and "infinity" are
        // themselves valid.
        if (fvalue < minimum || fvalue > maximum)
            return false;
        
        return true;
      }
    
    @Override
    public Object coerce(Object object)
      {
        if (object instanceof Float)
            return object;
        
        // Non-Float input is parsed from its string form, so unparseable text throws from
        // parseFloat.
        return Float.valueOf(parseFloat(object.toString()));
      }
    
    @Override
    public int getTypeId()
      {
        return 8;
      }
    
    public static String typeName()
      {
        return "float";
      }
    
    @Override
    public String describe()
      {
        // String.valueOf renders infinite bounds as Java's "-Infinity" and "Infinity", so an
        // unbounded type reads "[-Infinity,Infinity]".
        return "Single-precision 32-bit IEEE 754 floating point number in the range "
              +"["+String.valueOf(minimum)+","+String.valueOf(maximum)+"]";
      }

    public static float parseFloat(String text)
      {
        try
          {
            // Null is refused with an exception instead of a default value.
            if (text == null)
                throw new Exception
                    ("Null value cannot be converted to a floating point " +
                     "number.");
            
            String trimmed = text.trim();

            // The infinity words are matched case-insensitively after trimming, so " INFINITY "
            // gives positive infinity.
            if (trimmed.equalsIgnoreCase("-infinity"))
                return Float.NEGATIVE_INFINITY;
            
            if (trimmed.equalsIgnoreCase("infinity"))
                return Float.POSITIVE_INFINITY;
            
            try
              {
                return Float.parseFloat(trimmed);
              }
            catch (Throwable thr)
              {
                // The library's NumberFormatException is replaced by one quoting the trimmed text,
                // then thrown unchecked through rethrow.
                throw new Exception
                    ("Cannot convert \"" + trimmed + "\" to floating point " +
                     "number");
              }
          }
        catch (Throwable t)
          {
            throw  rethrow(t);
          }
      }
    
    @Override
    public DataType copy()
      {
        FloatType f = new FloatType();
        return f;
      }
    
    @Override
    public Class getValueClass()
      {
        return Float.class;
      }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
      {
        throw (T) thrown;
      }
    
    private float minimum;
    private float maximum;

    // Make sure that formatDouble() is able to format a double as a floating 
    // point string. This means getting the decimal fraction size as large as 
    // possible (for 64 bit otherwise we get an exponential format).
    private static DecimalFormat decimalFormat = 
            new DecimalFormat("0.##################################################################");
  }
