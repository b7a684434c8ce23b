/*
 * Holds a server's uuid, name and contact options, either from a uuid alone or read from an XML
 * element; parse turns a missing element into a null server.
 */
package app.upload;

public class Server {
  private long uuid;
  private String name;
  private ChunkOptions contact;
  
  /**
   * Name and contact stay null here, so hasName returns false.
   */
  public Server(long uuid) {
  	this.uuid = uuid;
  }
  
  public Server(XmlElement server) {
    uuid = server.longValue("uuid");
    name = server.value("name");
    contact = ChunkOptions.parse(server.element("contact"));
  }
  
  public long getUuid() {
  	return uuid;
  }
  
  public boolean hasName() {
    if (name == null) {
      return false;
    }
    return true;
  }
 
  public String getName() {
    return name;
  }
  
  public static Server parse(XmlElement server) {
    if (server == null) {
      return null;
    }
   	return new Server(server);
  }
}
