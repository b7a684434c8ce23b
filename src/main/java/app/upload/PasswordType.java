/*
 * A StringType named password whose format masks every value as six asterisks unless the current
 * thread has password reveal switched on. UNBOUNDED differs from DEFAULT only by allowing
 * unlimited lines.
 */
package app.upload;

public class PasswordType extends StringType {
    public static final PasswordType DEFAULT = new PasswordType();

    public static final PasswordType UNBOUNDED = new PasswordType();
    static {
        UNBOUNDED.setLines(Integer.MAX_VALUE);
    }

    public static String defaultTypeName() {
        return "password";
    }

    @Override
    public String getTypeName() {
        return defaultTypeName();
    }

    @Override
    public Class getValueClass() {
        return null;
    }

    @Override
    public boolean isMultiValued() {
        return true;
    }

    @Override
    public DataType copy() {
        return new PasswordType();
    }

    @Override
    public String format(Object obj) {
        // Masking here does not depend on the inherited password flag, so any PasswordType masks
        // by default.
        if (StringType.isPasswordRevealed())
            return obj.toString();
        else
            return "******";
    }
}
