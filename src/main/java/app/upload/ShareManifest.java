package app.upload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareManifest extends Share {
	private DownloadJournal journal;
  private String targetDirName;
  private boolean selectionEnabled;
  private long collectionCount;
  private long nonCollectionCount;
  private long supplementalTotalSize;
  private int supplementalCount;
  private List supplementalFiles = new ArrayList();
  
  /**
   * Construct with basic information.
   * @param shareId	the share ID
   * @param server	the server info
   * @param name	the name of the share
   * @param description	its description
   * @param owner	its owner  
   * @param contact	its contact
   * @param termsOfUse	the terms of use of the share
   * @param licences	the licenses associated with the share
   * @param limit	the number of members
   * @param size	the total size of those members
   */
  public ShareManifest(DownloadJournal journal, long shareId, Server server, String name, String description, Owner owner, ChunkOptions contact, ChunkCodec termsOfUse, List licences, long limit, long size) {
    // Counts stay 0 here rather than -1, and the supplemental list stays empty.
    super(shareId, server, name, description, owner, contact, termsOfUse, licences, limit, size);
    this.journal = journal;
  }

  /**
   * Construct from a share view result.
   */
  public ShareManifest(XmlElement view) {
    super(view);
    // Missing counts become -1, so after setLimits below, hasSizeLimit is false when no entry
    // count is given.
    long memberCount = view.longValue("manifest/entries", -1L);
    long memberSize = view.longValue("manifest/total-size", -1L);
    collectionCount = view.longValue("manifest/collections", -1L);
    nonCollectionCount = view.longValue("manifest/non-collections", -1L);
    
    // The entry count is stored as the limit and the total size as the used size.
    super.setLimits(memberCount, memberSize);
    
    targetDirName = view.value("target-dir-name");
    selectionEnabled = view.booleanValue("selection-enabled");
    
    // Supplemental totals default to 0, unlike the manifest counts, which default to -1.
    supplementalTotalSize = view.longValue("supplemental-files/total-size", 0l);
    supplementalCount = view.intValue("supplemental-files/count", 0);
    if (view.elementExists("supplemental-files/file")) {
    	List elements = view.elements("supplemental-files/file");
    	for (Iterator i = elements.iterator(); i.hasNext();) {
    		XmlElement e = (XmlElement) i.next();
    		// Only a checksum whose base is "10" is read. With several, the last wins; with none,
    		// it stays 0.
    		long cs = 0l;
        List csms = e.elements("csum");
        for (Iterator j = csms.iterator(); j.hasNext();) {
        	XmlElement c = (XmlElement) j.next();
        	if (StringUtil.equals(c.attributeValue("base"), "10")) {
        		cs = c.longValue();
        	}
        }
    	  // A non-numeric oid makes Long.parseLong throw, failing the whole constructor.
    	  SupplementalFile file = new SupplementalFile(
    	  		Long.parseLong(e.attributeValue("oid")),	
    	  		e.value("name"),
    	  		e.longValue("size"),
    	  		cs
    	  );
    	  supplementalFiles.add(file);
    	}
    }
  }

	@Override
	public boolean isManifest() {
		return true;
	}

	public String getTargetDirName() {
		return targetDirName;
	}

	public boolean hasTargetDir() {
		if (resolveTargetDir() == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the name as read from the view, or null when none was given; hasTargetDir depends on
	 * this.
	 */
	public String resolveTargetDir() {
		String dir = getTargetDirName();
		if (dir != null) {
			return dir;
		}
		return null;
	}

	public boolean isSelectionEnabled() {
		return selectionEnabled;
	}
	
  /**
   * Return the number of collections, else -1 if not specified.
   */
	public long getCollectionCount() {
		return collectionCount;
	}
	
  /**
   * Return the number of NON-collections, else -1 if not specified.
   */
	public long getNonCollectionCount() {
		return nonCollectionCount;
	}
	
	public long getSupplementalTotalSize() {
		return supplementalTotalSize;
	}
	
	public int getSupplementalCount() {
		return supplementalCount;
	}
	
	/**
	 * Returns the live list, so changes made by callers affect this manifest.
	 */
	public List getSupplementalFiles() {
		return supplementalFiles;
	}

	/** The number of entries (the limit) */
	public long getFileCount() {
		return getSizeLimit();
	}

	/** The total size of the entries (the used size) */
	public long getTotalSize() {
		return getUsedSize();
	}
}
