package app.upload;

/**
 * This class represents a constant value data type. Values for this type is
 * a string data type.
 */
public class ConstantType extends DataType 
{ private String value;

  /********************************* Constructor Methods ******************************/
  /** 
   * Constructs a constant data type with the given value.
   */
  public ConstantType(String value) {
    this.value = value;
  }
 
  @Override
  public boolean isFixed() {
    return true;
  }
  
  @Override
  public boolean sameAs(DataType dt) {
    if (super.sameAs(dt) == false)
      return false;
    // super.sameAs has already matched the type name, so dt is taken to be a ConstantType. value
    // must be non-null here, which is not the case for a copy that has not been loaded.
    ConstantType ct = (ConstantType) dt;
    if (value.equals(ct.value) == false)
      return false;
    return true;
  }

  /**
   * The numeric type code for this data type.
   */
  @Override
  public int getTypeId() {
    return 3;
  }
  
  /**
   * The name for this data type.
   */
  @Override
  public String getTypeName() {
    return constantTypeName();
  }

  /** The constant data type name. */
  public static String constantTypeName() {
    return "constant";
  } 
  
  @Override
  public String describe() {
    return "constant value: "+value;
  }

  @Override
  public boolean isValid(String value) {
    // ensure the value matches the constant value
    if (value == null) return false;
    // Exact, case-sensitive match against the constant.
    return value.equals(this.value);
  }

  @Override
  public Object coerce(Object o) {
    // The value is returned as is and is not checked against the constant.
    return o;
  }
  
  // Fills in the values based on the xml element
  @Override
  public void load(XmlElement doc, LoadContext ignored) 
  { this.value = doc.value("restriction/value");
  }

  /** 
   * Always returns the string.
   * 
   * @param o 
   *          The constant string
   * @return The string
   */
  @Override
  public String format(Object o) {
    // A null value throws here.
    return o.toString();
  }
  
  @Override
  public DataType copy() {
    // The copy has a null value until load sets it from "restriction/value".
    ConstantType ct = new ConstantType(null);
    return ct;
  }
  
  @Override
  public Class getValueClass() {
    // No value class is given for constants.
    return null;
  }
}
