/*
 * Reads an owner's name and email from an XML element; parse turns a missing element into a null
 * owner.
 */
package app.upload;

public class Owner {
	private String name;
	private String email;

	public Owner(XmlElement owner) {
  	name = owner.value("name");
  	email = owner.value("email");
  }
	
  public static Owner parse(XmlElement owner) {
  	if (owner == null) {
  		return null;
  	}
  	return new Owner(owner);
  }
}
