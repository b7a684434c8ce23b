package app.upload;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;

import java.text.ParseException;

/**
 * The <code>DataType</code> data type is an abstract class
 * that represents an extensible data type.
 */
public abstract class DataType 
{
  /** Returns true is this data type is the same as the specified data type. */
  public boolean sameAs(DataType dt) {
    // Only names are compared, ignoring case; subclasses that have settings compare those after
    // this.
    return matchesName(dt.getTypeName());
  }
  
  /** Returns true is this data type has the specified data type name. */
  public boolean matchesName(String dataType) {
    // A null name never matches.
    if (getTypeName().equalsIgnoreCase(dataType))
      return true;
    return false;
  }

  public abstract DataType copy();

  /**
   * The numeric type code for this data type.
   */
  public abstract int getTypeId();
  
  /**
   * The name of this data type.
   */
  public abstract String getTypeName();
  
  /**
   * Returns a long string describing this data type.
   */
  public abstract String describe(); 
  
  /**
   * Load this data type from information in the specified xml document 
   * element.
   *
   * @param  type_element  The dtype xml element information for this type
   * @param  ns_context    Any namespaces in context for this type
   */
  public abstract void load(XmlElement type_element, LoadContext ns_context) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ParseException;

  /**
   * Returns TRUE if this data value conforms to this data type. 
   */
  public abstract boolean isValid(String dataValue);

  /**
   * Returns the object that represents the specified string in this data 
   * type.
   * 
   * @param o
   *          The object to be coerced into this data type
   * @return The object that represents the string in this data type.
   * @throws ParseException 
   *           if the string does not match this data type
   */
  public abstract Object coerce(Object o) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ParseException;
  private static final LoadContext defaultContext = new LoadContext();
  
  /** 
   * Coerces the object into this data type using the pattern as the definition
   * of the format of the text. By default the pattern is ignored.
   * 
   * @param o
   *          The object to coerce
   * @param pattern
   *          The pattern to use to coerce the text
   * @return
   *          The coerced object
   * @throws ParseException
   */
  public Object coerce(Object o, String pattern) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ParseException {
    // The pattern is ignored unless a subclass overrides this method, as DateType does.
    return coerce(o);
  }
  
  /**
   * Returns the normalized version of the specified string as defined by 
   * the data type. By default the string is returned unchanged.
   * 
   * @param value
   *          The string to be normalized
   * @return  The normalized value of the string
   * @throws ParseException 
   *          if the string does not match this data type.
   */
  public String normalize(String value) throws ParseException {
    return value;
  }
  
  /**
   * Returns a formatted representation of the value in the object as
   * defined by the data type.
   *
   * @return The formatted value.
   */
  public abstract String format(Object o);

  /**
   * Returns TRUE if data values of this type must be a fixed (constant) value.
   * This value defaults to FALSE.
   */
  public boolean isFixed() {
    // Only types that override this, such as ConstantType, are fixed.
    return false;
  }
  
  /**
   * If this function returns TRUE, then it means the data type supports 
   * objects that have NULL values.
   */
  public boolean allowsEmpty()
  { return true;
  }
  
  /**
   * Returns TRUE to indicate that a value may be multivalued.
   */
  public boolean isMultiValued() {
    return false;
  }
  
  public abstract Class getValueClass();
  
  /** 
   * The path of the restriction element for the given type name.
   */
  protected static String restrictionPath(String typeName) {
    // restrictionPath("boolean") gives "restriction[@base='boolean']".
    return "restriction[@base='"+typeName+"']";
  }
  
  /**
   * The path below the restriction element for the given type name.
   */
  protected static String restrictionPath(String typeName, String path) {
    // restrictionPath("date", "time") gives "restriction[@base='date']/time".
    return "restriction[@base='"+typeName+"']/"+path;
  }
  
  /**
   * Returns a set of display elements and their values for the given value
   * object as value:val attributes. If no display elements are supported then
   * it returns null.
   * 
   * @param o
   *          The object whose attributes are being listed
   * @return
   *          The name/value pairs for the display elements
   */
  public String[] listValues(Object o) {
    // Null means the type has no display values; DateType returns name/value pairs.
    return null;
  }
}
