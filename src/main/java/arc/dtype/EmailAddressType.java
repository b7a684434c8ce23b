/*
 * Defines an e-mail address data type whose values stay strings. isValid optionally checks an
 * attached dictionary's validator and then requires an '@' in the text. load picks the dictionary
 * from restriction or attribute config and decides whether it only suggests values, in which case
 * isValid skips it. sameAs treats two instances as equal only when their dictionaries and that
 * suggested flag match.
 */
package arc.dtype;

import app.upload.Configurable;
import app.upload.DataType;
import app.upload.Dictionary;
import app.upload.LoadContext;
import app.upload.ObjectUtil;
import app.upload.XmlElement;
import arc.exception.NotFoundException;

import java.io.StringReader;

public class EmailAddressType extends DataType implements Configurable {
    // Predefined EmailAddressType.
    public static final EmailAddressType INSTANCE =
        new EmailAddressType();

    /**
     * Raw text of the configuring element, captured by load.
     */
    private String sourceName;

    //======================================================================
    // Member Functions
    //======================================================================

    @Override
    public String format( Object value ) {
        return value.toString();
    }

    @Override
    public boolean isValid( String value )  {

        // Test dictionary membership first, if applicable.
        if (dictionary != null && ! suggestedOnly) {
            // Any validator exception counts as invalid, including the one a null value causes
            // when the StringReader is built.
            try {
                if (! dictionary.getValidator().validate(new StringReader(value))) {
                    return false;
                }
            } catch (Throwable t) {
                return false;
            }
        }

        // Check the address form.
        return isEmailAddress(value);
    }

    @Override
    public DataType copy() {
        return new EmailAddressType();
    }


    @Override
    public Object coerce( Object value ) {
        return value;
    }

    @Override
    public String describe() {
        String desc = "E-mail address of the form recipient@domain";
        // The dictionary is named here even when it is suggested-only and isValid ignores it.
        if (dictionary != null) {
            desc += " containing e-mail address from the dictionary " +
                dictionary.getName();
        }

        return desc;
    }


    @Override
    public int getTypeId() {
        return 7;
    }

    @Override
    public String getTypeName() {
        return typeName();
    }

    public static String typeName() {
        return "email-address";
    }

    @Override
    public Class getValueClass() {
        // With no value class, DataTypeFactory.findTypeFor never selects this type for a value.
        return null;
    }

    public Dictionary getDictionary()
    {
        return dictionary;
    }

    @Override
    public boolean sameAs(DataType t1) {
        if (!super.sameAs(t1)) {
            return false;
        }

        EmailAddressType ic = (EmailAddressType) t1;
        if (!ObjectUtil.equal(dictionary, ic.dictionary)) {
            return false;
        }

        if (suggestedOnly != ic.suggestedOnly) {
            return false;
        }

        return true;
    }

    @Override
    public void load(XmlElement dtypeElem, LoadContext env)
    {
        sourceName = dtypeElem.text();

        String dname = null;
        boolean suggested = false;

        // Dictionary name precedence is the restriction's dictionary child, then @dictionary, then
        // @suggested-values-dictionary; only the last, or dictionary/@suggested set true, marks it
        // suggested-only.
        XmlElement re2 = dtypeElem.child(restrictionPath(typeName()));
        if (re2 == null) {
            dname = dtypeElem.attr("@dictionary");
            if (dname == null) {
                String sgstd = dtypeElem.attr("@suggested-values-dictionary");
                if (sgstd != null) {
                    dname = sgstd;
                    suggested = true;
                }
            }
        } else {
            dname = re2.childText("dictionary");
            if (dname == null) {
                dname = dtypeElem.attr("@dictionary");
                if (dname == null) {
                    String sgstd = dtypeElem.attr("@suggested-values-dictionary");
                    if (sgstd != null) {
                        dname = sgstd;
                        suggested = true;
                    }
                }
            } else {
                // The suggested flag is read only when the restriction names the dictionary
                // itself; it defaults to false.
                suggested = re2.boolAttr("dictionary/@suggested", false);
            }
        }

        // Load the dictionary if it is defined.
        if (dname != null) {
            dictionary = new Dictionary(dname);
            // Other exceptions propagate, but the dictionary field has already been set by then.
            try {
                dictionary.getValidator().configure(this);
            } catch (Exception e) {
                // NotFoundException may arrive without being declared; it is ignored.
                if (!(e instanceof NotFoundException)) {
                    throw e;
                }
            }
            // suggestedOnly changes only when a dictionary is named; otherwise the instance keeps
            // its prior value, false on a fresh copy.
            suggestedOnly = suggested;
        }
    }

    public static boolean isEmailAddress( String sValue ) {

        if (sValue == null)
            return false;

        // Only the presence of an '@' is checked: "x@" and "@" pass, while "example.com" fails.
        int nAt = sValue.indexOf('@');
        if (nAt == -1)
            return false;

        return true;

    }

    //======================================================================
    // Member Variables
    //======================================================================

    private Dictionary        dictionary  = null;
    /**
     * When true, isValid skips the dictionary check entirely.
     */
    private boolean           suggestedOnly  = false;
}
