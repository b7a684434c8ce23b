package app.upload;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class represents a boolean value data type. Values for this type either
 * <code>true</code> or <code>false</code>.
 */
public  class BooleanType extends DataType 
{ public static final String[] TRUE_VALUES = {"yes","true", "1"};
  /**
   * These are only the defaults for isValid and describe. parseBoolean has its own fixed
   * spellings.
   */
  public static final String[] FALSE_VALUES = {"no", "0", "false"};
  
  public static final BooleanType INSTANCE = new BooleanType();
  
  /**
   * These start out as the shared static arrays. load replaces the arrays and never writes into
   * them.
   */
  private String[] trueStrings = TRUE_VALUES;
  private String[] falseStrings = FALSE_VALUES;
  
  /** 
   * The numeric type code for this data type.
   */
  @Override
  public int getTypeId() {
    return 2;
  }
  
  /** 
   * The name for this data type.
   */
  @Override
  public String getTypeName() {
    return booleanTypeName();
  }

  /** The name for the boolean data type. */
  public static String booleanTypeName() {
    return "boolean";
  }
  
  @Override
  public DataType copy() {
    // The copy starts with the default spellings; strings loaded into this instance are not
    // carried over.
    return new BooleanType();
  }
  
  /**
   * If the value is a <code>Boolean</code> object it returns the object
   * otherwise it parses the string using <code>parseBoolean</code> and 
   * converts the result into a <code>Boolean</code> object.
   * 
   * @param value
   *          A <code>String</code> or <code>Boolean</code> object to convert.
   * @return The <code>Boolean</code> object.
   */
  @Override
  public Object coerce(Object value) {
    // Any other value goes through toString, so a null value throws. Text that is not recognised,
    // such as "maybe", becomes false instead of failing.
    if (value instanceof Boolean)
      return value;
    else
      return new Boolean(BooleanType.parseBoolean(value.toString()));
  }

  /**
   * Returns <code>true</code> if the specified string is "1", "yes" (case is
   * ignored) or "true" (case is ignored) and <code>false</code> otherwise.
   * 
   * @param s
   *          The string to parse into a boolean value.
   * @return <code>true</code> or <code>false</code>.
   */
  public static boolean parseBoolean(String s) {
    return parseBoolean(s, false);
  }

  /**
   * Returns <code>true</code> if the specified string is "1", "yes" (case is
   * ignored) or "true" (case is ignored) and <code>false</code> otherwise.
   * 
   * @param s
   *          The string to parse into a boolean value.
   * @param dflt
   *          The value returned if the string is null
   * @return <code>true</code> or <code>false</code>.
   */
  public static boolean parseBoolean(String s, boolean dflt) {
    // "1" must match exactly, while "yes" and "true" ignore case. Everything else is false,
    // including "0", "no" and the empty string.
    if (s == null) return dflt;
    if (s.equals("1")) return true; 
    if (s.equalsIgnoreCase("yes")) return true; 
    return Boolean.valueOf(s).booleanValue();
  }
  
  /**
   * Returns "true" if the value is true and "false" otherwise.
   * 
   * @param b
   *          The boolean value
   * @return The string "true" if the value is <code>true</code> and "false" 
   *          otherwise.
   */
  public static String booleanToString(boolean b) {
    if (b)
      return "true";
    else return "false";
  }

  /**
   * Converts <code>true</code> to "true" and <code>false</code> to "false"
   * unless the object is already a <code>String</code>.
   * 
   * @param o
   *          The boolean object
   * @return The string "true" if the boolean is true and "false" if the boolean
   *         is false or returns the object itself if it is a <code>java.lang.
   *         String</code> object.
   */
  @Override
  public String format(Object o) {
    // A value that is neither a String nor a Boolean throws ClassCastException.
    if (o instanceof String)
      return (String) o;
    else
      return BooleanType.booleanToString(((Boolean) o).booleanValue());
  }

  /** 
   * Returns <code>true</code> if the string matches one of the true or
   * false values defined for this data type. This is true if it matches
   * either the true or false string values - case is ignored - and returns
   * <code>false</code> if it does not match either one of the true values 
   * or false values.
   */
  @Override
  public boolean isValid(String valueString) {
    // Checks against the loaded spellings, ignoring case; a null value matches none and is
    // invalid.
    for (int i = 0; i < trueStrings.length; i++)
      if (trueStrings[i].equalsIgnoreCase(valueString))
        return true;
    for (int i = 0; i < falseStrings.length; i++)
      if (falseStrings[i].equalsIgnoreCase(valueString))
        return true;
    return false;
  } 
  
  @Override
  public String describe() {
    // With the defaults this gives "Boolean value where true is one of [yes,true,1] and false is
    // one of [no,0,false]".
    String str = "Boolean value where true is one of [";
    for (int i = 0; i < trueStrings.length; i++) {
      if (i > 0)
        str += ",";
      str += trueStrings[i];
    }
    str += "] and false is one of [";
    for (int i = 0; i < falseStrings.length; i++) {
      if (i > 0)
        str += ",";
      str += falseStrings[i];
    }
    str += "]";
    return str;
  }
  
  // load the boolean data type
  @Override
  public void load(XmlElement doc, LoadContext nsc) {
    // load the representations of true from the document
    XmlElement bool = doc.element(DataType.restrictionPath(booleanTypeName()));
    // Without a restriction element both lists revert to the defaults, so a reload clears
    // spellings loaded earlier.
    if (bool == null) {
      trueStrings = TRUE_VALUES;
      falseStrings = FALSE_VALUES;
    } else {
      // The true and false lists fall back to defaults independently of each other.
      Collection vals = bool.values("true");
      if (vals == null) {
        trueStrings = TRUE_VALUES;
      } else {
        // Entries are kept in the order the collection iterates them.
        trueStrings = new String[vals.size()];
        int i = 0;
        Iterator itr = vals.iterator();
        while (itr.hasNext())
          trueStrings[i++] = (String) itr.next();
      }
      vals = bool.values("false");
      if (vals == null) {
        falseStrings = FALSE_VALUES;
      } else {
        falseStrings = new String[vals.size()];
        int i = 0;
        Iterator itr = vals.iterator();
        while (itr.hasNext())
          falseStrings[i++] = (String) itr.next();
      }
    }
  }
  
  @Override
  public Class getValueClass() {
    return Boolean.class;
  }
}
