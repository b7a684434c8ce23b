/*
 * Parses strings into Double values for a ValueParser by delegating to the static
 * DoubleType.parseDouble.
 */
package app.upload;

class DoubleConverter implements ValueParser
  {
    DoubleConverter(DoubleType parser)
      {
        this.parser = parser;
      }
    
    @Override
    public Double parseValue(String value)
      {
        return DoubleType.parseDouble(value);
      }
    
    final DoubleType parser;
  }
