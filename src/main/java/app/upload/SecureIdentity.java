/*
 * An Identity of type "secure.identity" with a name and an optional domain. The one-argument
 * constructor leaves the domain null.
 */
package app.upload;

public class SecureIdentity implements Identity {

    public SecureIdentity(String name) {
        this(null, name);
    }

    public SecureIdentity(String domain, String name) {
        this.name = name;
        this.domain = domain;
    }

    @Override
    public String getType() {
        return "secure.identity";
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public String getName() {
        return name;
    }

    private String name;
    private String domain;
}
