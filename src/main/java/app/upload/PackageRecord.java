/*
 * Reads package metadata from an XML element once, in the constructor: the id attribute, the
 * product, version, description, platform, architecture and ctime values, and every note value.
 * The getters return these stored fields without further parsing.
 */
package app.upload;

import java.util.Collection;

public class PackageRecord {
	private long id;
	private String product;
	private String version;
	private String description;
	private String ctime;
	private String platform;
	private String architecture;
	private Collection notes;
	
	public PackageRecord(final XmlElement xe) {
		super();
		
		this.id = xe.longValue("@id");
		this.product = xe.value("product");
		this.version = xe.value("version");
		this.description = xe.value("description");
		this.platform = xe.value("platform");
		this.architecture = xe.value("architecture");
		this.ctime = xe.value("ctime");
		// Every note child is collected into one collection.
		this.notes = xe.values("note");
	}
	
	public long getId() {
		return id;
	}
	
	public String getArchitecture() {
		return architecture;
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getCtime() {
		return ctime;
	}
	
	public Collection getNotes() {
		return notes;
	}
}
