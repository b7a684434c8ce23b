/*
 * A Throwable with a fixed message, raised when a token needs a password.
 */
package arc.mf.data.mover;

public class ExTokenRequiresPassword extends Throwable{
	public ExTokenRequiresPassword() {
		super("The token requires a password");
	}
}
