/*
 * Builds DataType instances the way an upload definition does: element markup is wrapped in an
 * upload/definition document, parsed with XmlDoc and DefinitionSet, and the first field's type is
 * taken. Each test then checks validation, coercion, formatting or description on the result.
 */
package app.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.dtype.DataTypeFactory;
import arc.dtype.HierarchicalId;
import arc.xml.XmlDoc;
import java.io.StringReader;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Field types as an upload definition declares them: parse (isValid, coerce) and format. */
class DataTypesTest {

  /**
   * Returns the raw list from getElements, whose entries the callers cast to FieldDefinition.
   */
  static List fields(String elements) throws Exception {
    XmlElement e = new XmlDoc().parse(new StringReader("<upload><definition>" + elements + "</definition></upload>"));
    return DefinitionSet.parse(e).getElements();
  }

  static DataType type(String element) throws Exception {
    // Only the first element's type is taken, so any further elements in the string are ignored.
    return ((FieldDefinition) fields(element).get(0)).getType();
  }

  @Test
  void stringLengthPatternAndEnumeration() throws Exception {
    DataType s = type("<element name='code' type='string' length='5' pattern='[a-z]+'/>");
    assertTrue(s.isValid("abc"));
    assertFalse(s.isValid("abcdef"));
    assertFalse(s.isValid("ab1"));
    // The empty string fails; the pattern [a-z]+ needs at least one character.
    assertFalse(s.isValid(""));
    DataType en = type("<element name='k' type='enumeration' enumerated-values='red,green'/>");
    // GREEN passes against red,green, so enumeration matching ignores case.
    assertTrue(en.isValid("GREEN"));
    assertFalse(en.isValid("blue"));
    assertEquals("one of [red, green]", en.describe());
  }

  @Test
  void numbersParseAndFormat() throws Exception {
    DataType i = type("<element name='n' type='integer' min='1' max='10'/>");
    assertTrue(i.isValid("10"));
    // The bounds are inclusive: 10 passes and 11 fails against max 10.
    assertFalse(i.isValid("11"));
    assertFalse(i.isValid("x"));
    DataType d = type("<element name='d' type='double' min='0'/>");
    assertFalse(d.isValid("-0.5"));
    assertEquals(2.5, d.coerce("2.5"));
    assertEquals("2.5", d.format(2.5));
    // A whole double is formatted without its fraction: 3.0 gives "3", while 2.5 keeps "2.5".
    assertEquals("3", d.format(3.0));
  }

  @Test
  void hierarchicalIds() throws Exception {
    DataType h = type("<element name='h' type='hierarchical-id'/>");
    assertTrue(h.isValid("1.22.3"));
    // An empty part (1..3) and a non-digit part (1.a) both fail; a trailing dot makes coerce throw
    // rather than return a value.
    assertFalse(h.isValid("1..3"));
    assertFalse(h.isValid("1.a"));
    assertEquals(HierarchicalId.parse("1.22.3"), h.coerce("1.22.3"));
    assertEquals("1.22.3", h.format(h.coerce("1.22.3")));
    assertThrows(HierarchicalId.ExNotHierarchicalId.class, () -> h.coerce("1."));
  }

  @Test
  void eachFieldKeepsItsOwnSettings() throws Exception {
    List f = fields("<element name='a' type='identifier'><restriction base='identifier'><max-length>5</max-length></restriction></element>"
        + "<element name='b' type='identifier'/>");
    // Two fields of the same type are parsed together, so a max-length on one must not show on the
    // other.
    assertTrue(((FieldDefinition) f.get(0)).getType().describe().contains("(up to 5 characters)"));
    assertFalse(((FieldDefinition) f.get(1)).getType().describe().contains("up to"));
  }

  @Test
  void unknownTypeIsRejected() {
    assertThrows(DataTypeFactory.ExInvalidType.class, () -> type("<element name='x' type='colour'/>"));
  }
}
