/*
 * Defines a configurable string data type: length limits, an optional regular expression, an
 * optional dictionary, a letter-case mode, a line count and password masking. load fills these
 * fields from a configuration element, preferring a nested restriction element over attributes,
 * and then registers this type as a listener on the named dictionary. isValid, normalize, format
 * and describe all read the loaded fields. Password reveal is a per-thread flag read by
 * isPasswordRevealed, which PasswordType also uses. Preset instances cover the common cases.
 */
package app.upload;

import arc.exception.NotFoundException;

import java.io.StringReader;
import java.util.regex.Pattern;

public class StringType extends DataType implements ItemListener {
    /**
     * Case modes are compared by identity, so caseMode must hold one of these four instances;
     * every constructor and load assign only these.
     */
    public static final CaseMode MIXED = new CaseMode("mixed");
    public static final CaseMode UPPER = new CaseMode("upper");
    public static final CaseMode LOWER = new CaseMode("lower");
    public static final CaseMode TITLE = new CaseMode("title");

    public static final StringType DEFAULT = new StringType();

    /**
     * Configured in the static block below, so MULTI_LINE allows unlimited lines once the class is
     * initialised.
     */
    public static final StringType MULTI_LINE = new StringType();

    static {
        MULTI_LINE.setLines(Integer.MAX_VALUE);
    }

    public static final StringType UPPER_CASE = new StringType(UPPER);
    public static final StringType LOWER_CASE = new StringType(LOWER);
    public static final StringType TITLE_CASE = new StringType(TITLE);

    public static final StringType ANY_LENGTH = new StringType(0, Integer.MAX_VALUE);

    /**
     * Default length range is 1 to Integer.MAX_VALUE, so an empty or null string is invalid.
     */
    public StringType() {
        minLength = 1;
        maxLength = Integer.MAX_VALUE;
    }

    public StringType(CaseMode caseMode) {
        minLength = 1;
        maxLength = Integer.MAX_VALUE;

        this.caseMode = caseMode;
    }

    /**
     * Among the presets only ANY_LENGTH passes a minimum of 0, making it the only one for which
     * allowsEmpty is true.
     */
    public StringType(int min, int max) {
        minLength = min;
        maxLength = max;
    }

    /**
     * The pattern description counts only when a pattern is set, and case modes are compared by
     * identity.
     */
    @Override
    public boolean sameAs(DataType other) {
        if (!super.sameAs(other))
            return false;

        StringType that = (StringType)other;

        if (this.minLength != that.minLength)
            return false;
        if (this.maxLength != that.maxLength)
            return false;

        if (this.displayLength != that.displayLength)
            return false;

        if (!ObjectUtil.equal(this.pattern, that.pattern))
            return false;
        if ((this.pattern != null) && (!StringUtil.equal(this.patternDescription, that.patternDescription)))
            return false;

        if (!ObjectUtil.equal(this.dictionary, that.dictionary))
            return false;
        if (this.dictionaryAuto != that.dictionaryAuto)
            return false;
        if (!this.caseMode.equals(that.caseMode))
            return false;

        if (this.textEnabled != that.textEnabled)
            return false;

        if (this.lines != that.lines)
            return false;

        if (this.password != that.password)
            return false;

        return true;
    }

    @Override
    public int getTypeId() {
        return 14;
    }

    public static String defaultTypeName() {
        return "string";
    }

    @Override
    public String getTypeName() {
        return defaultTypeName();
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    public boolean allowsEmpty() {
        if (minLength == 0)
            return true;
        else
            return false;
    }

    @Override
    public String describe() {
        String str;
        // Length 1 to unlimited prints just "String"; min 0 unlimited prints
        // "String[0..infinity]"; min 1, max 10 prints "String[10]"; min 3, max 10 prints
        // "String[3..10]".
        if (maxLength == Integer.MAX_VALUE) {
            if (minLength == 1) {
                str = "String";
            } else {
                str = "String[" + minLength + "." + ".infinity" + "]";
            }
        } else {
            if (minLength == 1) {
                str = "String[" + maxLength + "]";
            } else {
                str = "String[" + minLength + ".." + maxLength + "]";
            }
        }
        if (pattern != null) {
            if (patternDescription == null) {
                str += " matching regular expression: " + pattern.pattern();
            } else {
                str += ": " + patternDescription;
            }
        }
        if (dictionary != null)
            str += " containing words from the dictionary " + dictionary.getName();
        return str;
    }

    @Override
    public boolean isValid(String str) {
        // A null string is valid only when the minimum length is zero.
        if (str == null) {
            if (minLength > 0)
                return false;
            else
                return true;
        }
        if (str.length() < minLength)
            return false;
        if (str.length() > maxLength)
            return false;
        if (pattern != null) {
            if (!pattern.matcher(str).matches())
                return false;
        }
        // The dictionary is consulted only in auto mode, and a lookup that throws counts as
        // invalid; with auto mode off, the dictionary never affects validity.
        if (dictionary != null)
            if (dictionaryAuto) {
                try {
                    if (dictionary.lookup().contains(new StringReader(str)))
                        return true;
                    else
                        return false;
                } catch (Throwable th) {
                    return false;
                }
            }
        return true;
    }

    @Override
    public Object coerce(Object obj) {
        return (obj == null) ? null : obj.toString();
    }

    /**
     * Any mode other than mixed, title or upper is lower-cased, which covers LOWER.
     */
    @Override
    public String normalize(String str) {
        if (str == null)
            return null;
        if (caseMode.equals(MIXED))
            return str;
        if (caseMode.equals(TITLE))
            return StringUtil.toTitleCase(str);
        if (caseMode.equals(UPPER))
            return str.toUpperCase();
        return str.toLowerCase();
    }

    @Override
    public void load(XmlElement config, LoadContext context) {
        configName = config.name();
        String dictName = null;
        boolean dictAuto = true;
        
        XmlElement rConfig = config.element(restrictionPath(defaultTypeName()));

        // Attribute form: mixed case and one line are fixed. A dictionary named by @dictionary
        // stays in auto mode, while one named by @dictionary-auto or taken from the context
        // default has auto mode off.
        if (rConfig == null) {
            textEnabled = true;
            minLength = config.intValue("@min-length", 1);
            maxLength = config.intValue("@length", Integer.MAX_VALUE);
            displayLength = config.intValue("@display-length", 0);
            String pattern = config.value("@pattern");
            if (pattern == null) {
                this.pattern = null;
            } else {
                this.pattern = Pattern.compile(pattern);
            }
            caseMode = MIXED;
            lines = 1;
            password = config.booleanValue("@password", false);

            dictName = config.value("@dictionary");
            if (dictName == null) {
                dictName = config.value("@dictionary-auto");
                if ((dictName == null) && (context != null)) {
                    dictName = context.defaultDictionary;
                    dictAuto = false;
                }
                if (dictName != null)
                    dictAuto = false;
            }
        } else {
            textEnabled = rConfig.booleanValue("text", true);
            // Restriction elements take priority and the matching attributes serve as fallbacks;
            // the pattern description is read only when a pattern exists.
            minLength = rConfig.intValue("min-length", config.intValue("@min-length", 1));
            maxLength = rConfig.intValue("max-length", config.intValue("@length", Integer.MAX_VALUE));
            displayLength = rConfig.intValue("display-length", config.intValue("@display-length", 0));

            String pattern = rConfig.stringValue("pattern", config.value("@pattern"));
            if (pattern == null) {
                this.pattern = null;
            } else {
                this.pattern = Pattern.compile(pattern);
                patternDescription = rConfig.value("pattern/@description");
            }

            // Any unrecognised case name falls through to TITLE.
            String cm = rConfig.stringValue("case", MIXED.getName());
            if (cm.equals(MIXED.getName())) {
                caseMode = MIXED;
            } else if (cm.equals(UPPER.getName())) {
                caseMode = UPPER;
            } else if (cm.equals(LOWER.getName())) {
                caseMode = LOWER;
            } else {
                caseMode = TITLE;
            }
            lines = rConfig.intValue("lines", 1);

            // A dictionary element in the restriction uses its own auto attribute, default false;
            // otherwise the attribute rules of the other branch apply.
            dictName = rConfig.elementValue("dictionary");
            if (dictName == null) {
                dictName = config.value("@dictionary");
                if (dictName == null) {
                    dictName = config.value("@dictionary-auto");
                    if ((dictName == null) && (context != null)) {
                        dictName = context.defaultDictionary;
                        dictAuto = false;
                    }
                    if (dictName != null)
                        dictAuto = false;
                }
            } else {
                dictAuto = rConfig.booleanValue("dictionary/@auto", false);
            }

            password = rConfig.booleanValue("password", false);
        }

        // Checked after both branches so either configuration form is rejected when the minimum
        // exceeds the maximum, e.g. min-length 5 with length 3.
        if (minLength > maxLength)
            throw sneakyThrow(new Exception("Attempt to define a String type with the minimum length greater than the maximum length"));

        // When the lookup throws NotFoundException, listener registration is skipped, but the
        // dictionary and its auto flag are still stored.
        if (dictName != null) {
            dictionary = new Dictionary(dictName);
            try {
                dictionary.lookup().addListener(this);
            } catch (NotFoundException e) {
            }
            dictionaryAuto = dictAuto;
        }
    }

    @Override
    public String format(Object obj) {
        // Only password-configured types mask; others return obj.toString() directly, so obj must
        // not be null.
        if (!password) {
            return obj.toString();
        } else {
            if (StringType.isPasswordRevealed())
                return obj.toString();
            else
                return "******";
        }
    }

    @Override
    public DataType copy() {
        return new StringType();
    }

    @Override
    public Class getValueClass() {
        return String.class;
    }

    /**
     * The flag is per thread; with nothing set for the current thread, passwords stay masked.
     */
    public static boolean isPasswordRevealed() {
        Boolean b = (Boolean)revealContext.get();
        if (b == null)
            return false;
        else
            return b.booleanValue();
    }

    /**
     * True only for type id 14 with a minimum length of zero, so DEFAULT gives false and
     * ANY_LENGTH gives true.
     */
    public static boolean isStringType(DataType dtype) {
        if (dtype.getTypeId() != 14)
            return false;
        return ((StringType)dtype).allowsEmpty();
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static ThreadLocal revealContext = new ThreadLocal();

    private int minLength;
    private int maxLength;
    private int displayLength;
    private Pattern pattern = null;
    private String patternDescription = null;
    private int lines = 1;
    private boolean textEnabled = true;
    private Dictionary dictionary = null;
    private boolean dictionaryAuto = false;
    private CaseMode caseMode = MIXED;
    private boolean password = false;
    private String configName;
}
