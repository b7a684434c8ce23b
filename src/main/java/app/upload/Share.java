/*
 * Abstract description of a share: id, server, owner, contact, a validity window, terms of use,
 * licences, and a size limit with the size used. It is filled either from explicit values or by
 * parsing an XML view, with parse helpers turning missing child elements into nulls. Subclasses
 * say whether the share is a manifest, and isSingleFile is simply the negation. ShareManifest
 * reuses sizeLimit and usedSize through setLimits to hold the entry count and the total size.
 */
package app.upload;

import java.util.Date;
import java.util.List;

public abstract class Share {
	private long shareId;
	private String name;
  private Owner owner;
  private Server server;

	private String description;
  private ChunkOptions contact;
  private Date validFrom;
  /**
   * Defaults to true when parsed from a view that has no valid attribute; isNotValidFrom returns
   * its negation.
   */
  private boolean validFromValid;
  private Date validTo;
  private boolean validToValid;
  private ChunkCodec termsOfUse;
  private List licences;
  private long sizeLimit;
  private long usedSize;

  /**
   * The validity dates stay null and both valid flags stay false here. As a result, isValid
   * returns false for shares built this way.
   */
  public Share(long shareId, Server server, String name, String description, Owner owner, ChunkOptions contact, ChunkCodec termsOfUse, List licences, long sizeLimit, long usedSize) {
  	this.shareId = shareId;
    this.server = server;
    this.name = name;
    this.description = description;
    this.owner = owner;
    this.contact = contact;
    this.termsOfUse = termsOfUse;
    this.licences = licences;
    this.sizeLimit = sizeLimit;
    this.usedSize = usedSize;
  }

  protected Share(XmlElement view) {
  	shareId = view.longValue("@id");
    server = Server.parse(view.element("server"));
    name = view.value("name");
    description = view.value("description");
    owner = Owner.parse(view.element("owner"));
    contact = ChunkOptions.parse(view.element("contact"));
    validFrom = view.dateValue("valid-from");
    // With no valid attribute the default is true, so a view without validity information counts
    // as valid.
    validFromValid = view.booleanValue("valid-from/@valid", true);
    validTo = view.dateValue("valid-to");
    validToValid = view.booleanValue("valid-to/@valid", true);
    String termsOfUse_content_txt = view.textValue("terms-of-use");
    // Absent text leaves termsOfUse null, and hasTermsOfUse then returns false.
    if (termsOfUse_content_txt != null) {
      termsOfUse = new ChunkCodec(termsOfUse_content_txt);
    }
    // licences stays null when there is no licences element. Otherwise each license child is
    // turned into a list entry through a LicenceCallback bound to this share.
    if (view.elementExists("licences")) {
        licences = view.element("licences").elements("license", new LicenceCallback(this));
    }
	}
  
  /**
   * Return whether this share refers to a single file.
   */
  public boolean isSingleFile() {
  	return !isManifest();
  }
  
  /**
   * Return whether is share is a manifest.
   */
  public abstract boolean isManifest();
  
  public long getShareId() {
    return shareId;
  }
  
  public Server getServer() {
    return server;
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
  
  public String getDescription() {
    return description;
  }
  
  public ChunkOptions getContact() {
    return contact;
  }
  
  public boolean hasTermsOfUse() {
    if (termsOfUse == null) {
      return false;
    } 
    return true;
  }
  
  public ChunkCodec getTermsOfUse() {
    return termsOfUse;
  }
  
  public boolean hasLicences() {
  	return ListUtils.notEmpty(licences);
  }
  
  public List getLicences() {
  	return licences;
  }
  
  /**
   * True if either date is present, regardless of the valid flags.
   */
  public boolean hasValidity() {
    if (validFrom != null) {
      return true;
    }
    if (validTo != null) {
      return true;
    }
    return false;
  }
  
  public Date getValidFrom() {
    return validFrom;
  }
  
  public Date getValidTo() {
    return validTo;
  }
  
  /**
   * Both flags must hold. For example, if validFromValid is true and validToValid is false,
   * isNotValidTo returns true and the result is false.
   */
  public boolean isValid() {
    if (isNotValidFrom() || isNotValidTo()) {
      return false;
    }
    return true;
  }
  
  public boolean isNotValidFrom() {
    if (validFromValid) {
      return false;
    }
    return true;
  }
  
  public boolean isNotValidTo() {
    if (validToValid) {
      return false;
    }
    return true;
  }
  
  public boolean hasSizeLimit() {
  	// -1 marks "no limit". ShareManifest stores -1 when manifest/entries is missing, so
  	// hasSizeLimit is false there.
  	if (sizeLimit == -1L) {
  		return false;
  	}
  	return true;
  }

	public long getSizeLimit() {
		return sizeLimit;
	}
  
  public long getUsedSize() {
  	return usedSize;
  }
  
  /**
   * Overwrites both values; ShareManifest calls this after the view constructor to store its entry
   * count and total size.
   */
  public void setLimits(long limit, long size) {
  	sizeLimit = limit;
  	usedSize = size;
  }

}
