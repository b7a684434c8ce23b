package app.upload;

import arc.identity.LoginIdentity;

/** The details a connection logs on with: application, domain, user and password. */
public class AuthDetails {

	private final String app;
	private final String domain;
	private final String user;
	private final String password;

	public AuthDetails(String app, String domain, String user, String password) {
		this.app = app;
		this.domain = domain;
		this.user = user;
		this.password = password;
	}

	public AuthDetails(AuthDetails other) {
		this(other.app, other.domain, other.user, other.password);
	}

	public String getApp() {
		return app;
	}

	public String getDomain() {
		return domain;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	/** A logon token instead of a password: none in these details. */
	public String getToken() {
		return null;
	}

	public String getTokenType() {
		return null;
	}

	/** A login identity instead of a user: none in these details. */
	public LoginIdentity getLoginIdentity() {
		return null;
	}
}
