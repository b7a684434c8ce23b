/*
 * Fixed-message throwable that extends Throwable directly, so catching Exception misses it.
 */
package arc.mf.data.mover.token;

public class ExNotAValidSharingToken extends Throwable {

    public ExNotAValidSharingToken() {

        super("Not a valid data sharing token");
    }

}
