/*
 * Mutable holder for an optional Long; hasValue stays false until a non-null value is set.
 */
package app.upload;

public class NullableLong
{

  private Long value;

  public NullableLong()
  {}

  public boolean hasValue()
  {
    if (value == null) return false;
    return true;
  }

  public Long getValue()
  {
    return(value);
  }

  public void setValue(Long value)
  {
    this.value = value;
  }

}
