/*
 * Holds an integer failure code, a message and a causing throwable, all set once in the
 * constructor.
 */
package app.upload;

public class FailureInfo {

	private int code;
	private String message;
	private Throwable cause;

	public FailureInfo(int code, String message, Throwable cause) {
		this.code = code;
		this.message = message;
		this.cause = cause;
	}

	public int getCode() {
		return (this.code);
	}

	public String getMessage() {
		return (this.message);
	}

}
