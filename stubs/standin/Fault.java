package standin;

/** An error that the stand-in server answers as {@code <reply type="error">} with the given server error class. */
public class Fault extends Exception {

	public static final String SESSION_INVALID = "arc.mf.server.Session$ExSessionInvalid";
	public static final String AUTHENTICATION_FAILURE = "arc.mf.authentication.Authentication$ExFailure";
	public static final String NOT_AVAILABLE = "arc.mf.modules.sharing.ExNotAvailable";
	public static final String NO_SPACE = "arc.mf.modules.quota.ExNoSpace";
	public static final String NOT_AUTHORIZED = "arc.exception.ExNotAuthorized";

	private final String errorClass;

	public Fault(String errorClass, String message) {
		super(message);
		this.errorClass = errorClass;
	}

	public String errorClass() {
		return errorClass;
	}
}
