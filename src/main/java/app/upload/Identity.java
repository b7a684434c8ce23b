/*
 * Credentials a connection uses: an identity type, a domain and a name.
 */
package app.upload;

public interface Identity {

    public String getType();
    public String getDomain();
    public String getName();
}
