package arc.identity;

import app.upload.SettingsWriter;

/** An identity that logs on by itself (written into a logon request instead of a user and password). */
public interface LoginIdentity {

	void writeTo(SettingsWriter xml) throws java.io.IOException;

	boolean requiresDomain();
}
