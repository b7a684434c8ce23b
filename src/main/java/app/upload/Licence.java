package app.upload;

public class Licence {
	private String key;
  private long recordId;
	private String title;
	private String terms;
	private String name;

	/**
	 * Built from XML, the key stays null. Built from a key, the other fields stay null and the
	 * record ID stays 0.
	 */
	public Licence(XmlElement licence) {
    recordId = licence.longValue("@id");
		title = licence.textValue("title");
		terms = licence.textValue("terms");
		name = licence.textValue("name");
	}
	
  public Licence(String key) {
  	this.key = key;
  }
  
  /**
   * Return the record ID of the licence.
   */
  public long getRecordId() {
    return recordId;
  }

  /**
   * Return the name of the licence.
   */
  public String getName() {
    return name;
  }

  /**
   * Return the title of the licence.
   */
	public String getTitle() {
		return title;
	}
  
  /**
   * Return the terms of the licence.
   */
	public String getTerms() {
		return terms;
	}

	/**
	 * Return the local key.
	 */
	public String getKey() {
		return key;
	}
}
