package app.upload;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
* A super-set representation of a Asset or Collection Asset.
*/
public abstract class EntryValue implements CompletionListener {


  /**
   * Collection type flag
   */
  public boolean isCollection() {
    return false;
  }

  /**
   * Real Asset Collection holder
   */
  private ListingEntry folder;

  /**
	 * Listeners notified on completion
	 */
	private List children = new LinkedList();

  /**
   * Constructor
   *
   * @param folder listing entry, may be null
   */
  public EntryValue(ListingEntry folder) {
    // Registers with the folder so the folder's completion is forwarded to this value's listeners;
    // a null folder gives no events.
    this.folder = folder;
    
    // enable event firing
    if(this.folder != null)
    	this.folder.addListener(this);
  }

  /**
   * Get a real collection entry object.
   *
   * @return ListingEntry
   */
  public ListingEntry getFolder() {
    return folder;
  }
  
	public synchronized void addChild(CompletionListener listener) {
		children.add(listener);
	}

	@Override
	public void onComplete() {
		// forward
		Iterator it = children.iterator();
		
		// Listeners are called in the order they were added, on the thread that reports
		// completion.
		while(it.hasNext()) {
			CompletionListener elt = (CompletionListener)it.next();
			elt.onComplete();
		}
	}
}
