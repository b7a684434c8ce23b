/*
 * Builds a nameless Range whose bounds come from configuration. fromConfig coerces the min and max
 * text through the given DataType, so bounds take that type's value class. A bound's inc attribute
 * defaults to inclusive, and a missing bound is stored as null and exclusive.
 */
package app.upload;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;

import java.text.ParseException;

public class NumericRange extends Range {
    public NumericRange(Comparable min, boolean minInclusive, Comparable max, boolean maxInclusive) {
        super(null, min, minInclusive, max, maxInclusive);
    }

    public static NumericRange fromConfig(XmlElement config, DataType dtype) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ParseException {
        Comparable min;
        boolean minInc;
        Comparable max;
        boolean maxInc;

        String str = config.value("min");
        if (str == null) {
            min = null;
            minInc = false;
        } else {
            min = (Comparable)dtype.coerce(str);
            minInc = config.booleanValue("min/@inc", true);
        }

        str = config.value("max");
        if (str == null) {
            max = null;
            maxInc = false;
        } else {
            max = (Comparable)dtype.coerce(str);
            maxInc = config.booleanValue("max/@inc", true);
        }

        return new NumericRange(min, minInc, max, maxInc);
    }
}
