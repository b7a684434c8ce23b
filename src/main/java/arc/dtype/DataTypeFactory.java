/*
 * Keeps one prototype DataType per type name in a sorted map and builds configured instances from
 * it. Class initialization registers the built-in types. create copies a prototype and loads it
 * from XML. findTypeFor and formatValue choose a registered type by a value's runtime class to
 * render the value as text. Unknown names and load failures leave create as unchecked exceptions.
 */
package arc.dtype;

import app.upload.BooleanType;
import app.upload.ConstantType;
import app.upload.DataType;
import app.upload.DateType;
import app.upload.DoubleType;
import app.upload.EnumerationType;
import app.upload.FloatType;
import app.upload.HierarchicalIdType;
import app.upload.IdentifierType;
import app.upload.IntegerType;
import app.upload.KeywordType;
import app.upload.ListType;
import app.upload.LoadContext;
import app.upload.LongType;
import app.upload.PasswordType;
import app.upload.ReferenceType;
import app.upload.StringType;
import app.upload.XmlElement;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class DataTypeFactory
{
    public static synchronized void register
    (
        DataType dtype
    )
    {
        // A later registration under the same type name replaces the earlier one.
        types.put(dtype.getTypeName(), dtype);
    }

    public static DataType create
    (
        String        typeName,
        XmlElement    dtypeElem     // Optional
    )
    {
        return create(typeName, dtypeElem, null);
    }

    public static DataType create
    (
        String        typeName,
        XmlElement    dtypeElem,    // Optional
        LoadContext   loadContext   // Optional -- may be null
    )
    {
        try {
            DataType dtype = (DataType) types.get(typeName);
            if (dtype == null) {
                throw new ExInvalidType(typeName);
            }
            // load is applied to the copy, not to the registered prototype.
            dtype = dtype.copy();
            if (dtypeElem != null) {
                dtype.load(dtypeElem,loadContext);
            }

            return dtype;
        } catch (Throwable t) {
            // ExInvalidType and any checked exception from load reach the caller undeclared.
            throw sneakyThrow(t);
        }
    }

    public static DataType lookup
    (
        String typeName
    )
    {
        // Returns the shared prototype itself, unconfigured, or null for an unknown name.
        return (DataType) types.get(typeName);
    }

    public static String formatValue
    (
        Object value
    )
    {
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return (String)value;
        }
        DataType dtype = findTypeFor(value);
        if (dtype == null) {
            return value.toString();
        }
        // A formatting failure yields a marker such as "<convert-to-string-error: 42>" instead of
        // an exception.
        try { return dtype.format(value); } catch (Throwable t) {
            return "<convert-to-string-error: " + value.toString() + ">";
        }
    }

    public static DataType findTypeFor
    (
        Object value
    )
    {
        if (null == value) {
            return null;
        }
        Class vc = value.getClass();
        // PASS 1: Must be exact class match
        for (DataType dt : (Collection<DataType>) types.values()) {
            if (null != dt.getValueClass() && dt.getValueClass().equals(vc)) {
                return dt;
            }
        }
        // PASS 2: Can be more generic
        for (DataType dt : (Collection<DataType>) types.values()) {
            if (null != dt.getValueClass() && dt.getValueClass().isAssignableFrom(vc)) {
                return dt;
            }
        }
        return null;
    }

    private static boolean registerAll()
    {
        register(new BooleanType());
        register(new DateType(Fuzzy.MAYBE));
        register(new EnumerationType());
        register(new FloatType());
        register(new DoubleType());
        register(new IntegerType());
        register(new LongType());
        register(new StringType());
        register(new XmlDocType());
        register(new EmailAddressType());
        register(new IdentifierType());
        register(new ConstantType(null));
        register(new KeywordType());
        register(new HierarchicalIdType());
        register(new PasswordType());
        register(new ReferenceType());
        register(new ListType());
        return true;
    }

    // Rethrows any exception, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static Map types = new TreeMap();
    private static Integer ZERO_INT = new Integer(0);
    private static Long ZERO_LONG = new Long(0l);
    private static String EMPTY_STRING = new String();

    /**
     * Declared after types so the map already exists when registerAll runs during class
     * initialization; placed above it, register would hit a null map.
     */
    private static boolean initialized = registerAll();

    public static class ExInvalidType
        extends Exception
    {
        public ExInvalidType
        (
            String typeName
        )
        {
            super("The data type '" + typeName + "' is not known");
        }
    }
}
