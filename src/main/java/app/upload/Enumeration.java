/*
 * Holds an ordered list of EnumValue symbols built from configuration and answers lookups on it.
 * fromConfig reads each symbol element's value, description and optional range, coercing range
 * bounds through the given DataType. lookup and containsValue search by symbol string, findValue
 * searches by range and getValues lists the symbol strings. Each search walks the list in order
 * and returns the first match.
 */
package app.upload;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Enumeration {
    public Enumeration(List values) {
        this.values = values;
    }

    public boolean sameValues(Enumeration that) {
        return ListUtils.equalLists(this.values, that.values);
    }

    public boolean containsValue(String str) {
        Iterator vi = values.iterator();
        while (vi.hasNext()) {
            EnumValue v = (EnumValue)vi.next();
            // Each symbol needs a non-null value, since it is the receiver of equals here.
            if (v.getValue().equals(str))
                return true;
        }
        return false;
    }

    /**
     * Returns the matched string itself when the symbol has no range, otherwise a Range named
     * after that string; null means no symbol matched. For a symbol "low" with range [0,10],
     * lookup("low") returns a Range named "low" with bounds 0 and 10.
     */
    public Object lookup(String str) {
        Iterator vi = values.iterator();
        while (vi.hasNext()) {
            EnumValue v = (EnumValue)vi.next();
            if (v.getValue().equals(str)) {
                Range range = v.toRange(str);
                if (range == null)
                    return str;
                else
                    return range;
            }
        }
        return null;
    }

    public static Enumeration fromConfig(XmlElement config, DataType dtype) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ParseException {
        if (config == null)
            return null;

        // A missing config, or a null symbol list, yields null instead of an Enumeration.
        List ul = config.elements("symbol");
        if (ul == null)
            return null;

        List values = new ArrayList(ul.size());

        Iterator ui = ul.iterator();
        while (ui.hasNext()) {
            XmlElement ecfg = (XmlElement)ui.next();

            String value = ecfg.value("value");
            String dsc = ecfg.value("description");
            XmlElement rcfg = ecfg.element("range");
            NumericRange range;
            if (rcfg == null) {
                range = null;
            } else {
                // The range bounds are coerced with dtype, so their class follows the
                // enumeration's data type.
                range = NumericRange.fromConfig(rcfg, dtype);
            }

            EnumValue ev = new EnumValue(value, dsc, range);
            values.add(ev);
        }

        return new Enumeration(values);
    }

    public List getValues() {
        List result = new ArrayList(values.size());
        Iterator vi = values.iterator();
        while (vi.hasNext()) {
            result.add(((EnumValue)vi.next()).getValue());
        }

        return result;
    }

    /**
     * Returns the value of the first symbol whose range matches the candidate; symbols without a
     * range are skipped.
     */
    public String findValue(Range candidate) {
        Iterator vi = values.iterator();
        while (vi.hasNext()) {
            EnumValue v = (EnumValue)vi.next();
            if (v.rangeAccepts(candidate))
                return v.getValue();
        }

        return null;
    }

    /**
     * Two nulls count as the same; one null and one non-null never do.
     */
    public static boolean sameEnumeration(Enumeration e1, Enumeration e2) {
        if (e1 == null) {
            if (e2 == null)
                return true;
            else
                return false;
        } else if (e2 == null) {
            return false;
        } else {
            return e1.sameValues(e2);
        }
    }

    private List values;
}
