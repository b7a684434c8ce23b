package app.upload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

/**
 * Tree node that loads its children lazily, one page at a time, when expanded, and redraws itself
 * when its value reports completion.
 */
public class AssetTreeItem extends TreeItem<EntryValue> implements CompletionListener {
	
	/**
	 * Server session used for the listing.
	 */
	private ServerSession server;
	
	/**
	 * Cache of the loaded entries by id.
	 */
	private AssetIdCollector cache;
	
	/**
	 * Cursors of the loaded pages.
	 */
	private LinkedList cursors;
	
	/**
	 * Has loaded sub-elements
	 */
	private boolean loaded = false;
	
	/**
	 * Collections paging hint
	 */
	private boolean collectionsOnly = false;
	
	
	/**
	 * Root element representing the roots of a tree
	 * 
	 * @param server ServerSession.
	 * @param cursors page cursors.
	 * @param cache entry cache.
	 */
	public AssetTreeItem(
			ServerSession server, 
			LinkedList cursors,
			AssetIdCollector cache) {
		// The root's RootValue has no folder, so the root gets no expand listener.
		this(new RootValue(), server, cursors, cache);
	}
	
	/**
	 * Asset element.
	 * 
	 * @param value EntryValue.
	 * @param server ServerSession.
	 * @param cursors page cursors.
	 * @param cache entry cache.
	 */
	public AssetTreeItem(
			EntryValue value, 
			ServerSession server, 
			LinkedList cursors,
			AssetIdCollector cache) {
		super(value);
		// Registers with the value so its completion events reach onComplete and refresh the cell.
		value.addChild(this);
		this.server = server;
		this.cursors = cursors;
		this.cache = cache;
		
		// only install listener on sub-folders
		ListingEntry het = value.getFolder();
		// Values without a folder, such as the RootValue used for placeholders, get no listener
		// that resets their children on collapse.
		if(het == null)
			return;
		
		expandedProperty().addListener(
				new ExpandListener(this));
	}
		
	/**
	 * Get the list of children upon expansion.
	 * A placeholder child is added in the list when
	 * the element represents a folder.
	 */
	@Override
	public synchronized ObservableList getChildren() {
		// Once loaded, or while collapsed, the current children are returned without a server
		// call; reset() clears loaded on collapse so the next expansion reloads.
		if(loaded || !isExpanded()) {	
			return super.getChildren();
		}
	
		// add placeholder
		if(super.getChildren().size() == 0)
			super.getChildren().add(
					new AssetTreeItem(server, cursors, cache));
		
		// load selected page
		try {
			// Expansion always loads page 0; errors are only printed and the current children are
			// still returned.
			loadPage(0);
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
		
		return super.getChildren();
	}

	/**
	 * Called on collapse so the next getChildren while expanded fetches page 0 again.
	 */
	synchronized void reset() {
		loaded = false;
		super.getChildren().clear();
	}
	
	/**
	 * Folders without members and all other entries are leaves
	 */
	public boolean isLeaf() {
		// Only RootItemData values can have children, and only when the group has members; every
		// other value is a leaf.
		EntryValue value = getValue();
		if(value instanceof RootItemData) {
			ProgressGroup group = (ProgressGroup)value.getFolder();
			return group.getWeight() == 0;
		}
		return true;
	}
	
	/**
	 * Only load collections 
	 * 
	 * @param flag 
	 */
	public void setCollectionsOnly(boolean flag) {
		collectionsOnly = flag;
	}

	/**
	 * Invoke service to load the contents of a page.
	 * A page is defined as a list of at most 100 entries.
	 * 
	 * @param pno Page number.
	 */
	public synchronized void loadPage(long pno) {
		// Entries are collected here and swapped in at the end; if anything throws, the error is
		// passed on and the current children are left as they are.
		List list = new ArrayList();
		EntryValue data = getValue();
		ProgressGroup group = (ProgressGroup)data.getFolder();
		
		try {
			// get the elements
			XmlElement el = null;
			// Collections-only mode lists from the cursor of page pno; otherwise the listing
			// always starts from the beginning with collections.
			if(collectionsOnly)
				el = queryPage(cursorAt(pno, group), true);
			else
				el = queryPage(new Allowance(true, 0), false);
			
			// parse the entries map
			boolean assets = false;
			long cSize = 0;
			List children = el.getChildren("entry");
			if(children == null)
				children = new ArrayList();
			for (Iterator it = children.iterator();
					it.hasNext(); ) {
				XmlElement child = (XmlElement)it.next();
				String stype = child.getAttribute("type");
				String sid = child.getAttribute("id");
				long nSize = 0;
				
				// A non-numeric id throws, which ends parsing for the rest of the page.
				long id = Long.parseLong(sid);
				
				// sub-group
				if(stype.equals("directory")) {
					// An entry seen before reuses its cached group, so it is not created again or
					// added to its parent twice.
					ProgressGroup eVal = 
						(ProgressGroup)cache.getEntries().get(id);
					
					// parse and possibly cache a directory
					if(eVal == null) {
						String path = child.getText("path");
						long ent_cs = child.getLong("size", 0);
						long ent_sc = child.getLong("number-members-shallow", 0);
						long sdc_sc = child.getLong("number-members-deep", 0);
						long sdc_conts = child.getLong("number-sub-collections-deep", 0);
						// Deep assets are deep members minus deep sub-collections, e.g. 50 members
						// with 8 sub-collections gives 42.
						long sdc_asc = sdc_sc - sdc_conts;
						long sdc_cs = child.getLong("member-size-deep", 0);
						eVal = createFolder(group, path, id, ent_cs, ent_sc, sdc_conts, sdc_asc, sdc_cs);
					}
					
					AssetTreeItem e_ati = AssetTreeItem.ofFolder(eVal, server, cursors, cache);
					list.add(e_ati);
					
					// A folder adds both its own size and its deep member size to the page total.
					nSize += eVal.getTotalBytes();
					nSize += eVal.getTotal();
				}
				
				// leaf file 
				else {
					// Any non-directory entry marks the page as holding assets, which sets the
					// flag of the cursor stored for it.
					assets = true;
					
					ProgressItem eVal = 
						(ProgressItem)cache.getEntries().get(id);
					
					// parse and possibly cache 
					if(eVal == null) {
						String path = child.getText("path");
						long fileSize = child.getLong("size", 0);
						eVal = createFile(group, path, id, fileSize);
					}
					
					AssetTreeItem e_ati = AssetTreeItem.ofFile(eVal, server, cursors, cache);
					list.add(e_ati);
					
					nSize += eVal.getTotalBytes();
				}
				
				cSize += nSize;
			}

			// what's left over
			long gCount = group.getWeight();
			// Example for the row below: 250 members, deep size 10,000 and 3,000 listed gives a
			// row for 150 entries and 7,000 in size.
			long fsZ = group.getTotal();
			// placeholder for the entries not listed
			if(gCount > 100 && !collectionsOnly) {
				AssetTreeItem e_ati = 
					AssetTreeItem.ofMore(gCount - 100, fsZ - cSize, server, cursors, cache);
				list.add(e_ati);
			}
			
			// register cursor location
			if(cursors.size() == pno)	
				cursors.add(new Allowance(!assets, el.getLongPath("cursor/to")));
		} catch(Throwable ex) {
			loaded = true;
			throw new RuntimeException(ex);
		}
		
		// take up the list
		super.getChildren().clear();
		super.getChildren().addAll(list);
		// Stops getChildren from reloading until reset() runs.
		loaded = true;
	}

	/**
	 * Create a list item to represent a collection.
	 * 
	 * @param data ProgressGroup.
	 * @param f ServerSession.
	 * @param cursors page cursors.
	 * @param b entry cache.
	 * @return AssetTreeItem.
	 */
	public static AssetTreeItem ofFolder(ProgressGroup data, ServerSession f, LinkedList cursors, AssetIdCollector b) {
		RootItemData value = new RootItemData(data);
		AssetTreeItem e_ati = new AssetTreeItem(value, f, cursors, b);

		return e_ati;
	}

	/**
	 * Create a list item to represent a Asset.
	 * 
	 * @param data ProgressItem.
	 * @param f ServerSession.
	 * @param cursors page cursors.
	 * @param b entry cache.
	 * @return AssetTreeItem.
	 */
	public static AssetTreeItem ofFile(ProgressItem data, ServerSession f, LinkedList cursors, AssetIdCollector b) {
		FileValue val = new FileValue(data);
		AssetTreeItem e_ati = new AssetTreeItem(val, f, cursors, b);

		return e_ati;
	}
	
	/**
	 * Create a list item to represent 'Load More'
	 * 
	 * @param more long. Number to be loaded
	 * @param size long. Size to be loaded
	 * @param f ServerSession
	 * @param cursors page cursors
	 * @param b entry cache
	 * @return AssetTreeItem
	 */
	public static AssetTreeItem ofMore(long more, long size, ServerSession f, LinkedList cursors, AssetIdCollector b) {
		RemainingEntriesItem  val = new RemainingEntriesItem(more, size);
		AssetTreeItem e_ati = new AssetTreeItem(val, f, cursors, b);
		
		return e_ati;
	}
	
	/**
	 * Create a new representation for folder
	 * 
	 * @param parent parent group
	 * @param name path
	 * @param id entry id
	 * @param size size
	 * @param shallowCount shallow member count
	 * @param deepColComps deep sub-collection count
	 * @param deepAssets deep asset count
	 * @param deepSize deep member size
	 * @return the new group
	 */
	public ProgressGroup createFolder(
			ProgressGroup parent,
			String name,
			long id,
			long size,
			long shallowCount,
			long deepColComps,
			long deepAssets,
			long deepSize) {
		// construct and associate
		ProgressGroup eVal = new ProgressGroup(parent, name, id, size, deepSize, shallowCount, deepColComps, deepAssets);
		parent.addChild(eVal);
		// cache tracking
		cache.getEntries().put(id, eVal);
		
		return eVal;
	}
	
	/**
	 * Create a new representation for Asset
	 * 
	 * @param parent parent group
	 * @param name path
	 * @param id entry id
	 * @param size size
	 * @return the new item
	 */
	public ProgressItem createFile(
			ProgressGroup parent,
			String name,
			long id,
			long size) {
		// construct and associate
		ProgressItem eVal = new ProgressItem(parent, name, id, size);
		parent.addChild(eVal);
		// cache tracking
		cache.getEntries().put(id, eVal);
		
		return eVal;
	}
	
	/**
	 * Run a list command
	 * 
	 * @param after cursor to list from
	 * @param noAssets
	 * @return the listing, or null on failure
	 */
	public XmlElement queryPage(Allowance after, boolean noAssets) {
		XmlElement el = null;
		// Both branches give 100, so collection and asset pages have the same size.
		long pageSize = noAssets ? 100 : 100;
		
		try {
			ProgressGroup group = (ProgressGroup)getValue().getFolder();
			el = EntryQuery.listEntries(server, group, pageSize, after);
			
			// Non-collection listings are returned as they are; only collection listings are
			// topped up.
			if(!after.isAllowed())
				return el;
			
			// more ?
			long lSize = el.getLongPath("cursor/count");
			// all collected, finish up
			if(lSize == pageSize)
				return el;
			
			// need more
			long size = pageSize - lSize;
			// fix it up
			XmlElement minEl = EntryQuery.listEntries(server, group, size, new Allowance(false, 0));
			// A short collection page is filled with non-collections from the start, e.g. 30
			// collections leave room for 70 assets, and the asset cursor replaces the collection
			// cursor.
			el.remove("cursor");
			el.addAll(minEl.getChildren("entry"));
			// finalize
			el.setCursor(minEl.getCursor("cursor"));
		} catch (Throwable e) {
			// Any failure returns null, and loadPage's catch then passes the error on.
			return null;
		}
		
		return el;
	}

	/**
	 * Get cursor at given page no or closest to it. 
	 *  
	 * @param pno page no. (0 based)
	 * @param group
	 * @return Allowance. 
	 */
	public Allowance cursorAt(long pno, ProgressGroup group) {
		// Page 0 always starts at the beginning of the collections.
		if(pno == 0)
			return new Allowance(true, 0);
		
		XmlElement s = null;
		// lookup
		if(cursors.size() < pno) {
			
			// iterate
			for(int i = cursors.size(); i < pno; i++) {
				try {
					// Each missing cursor is built by listing from the one before it, so the
					// cursors fill in order up to pno.
					Allowance csr = (Allowance)cursors.get(i - 1);
					s = EntryQuery.listEntries(server, group, 100, csr);
					if(csr.isAllowed()) {
						// assets 
						boolean complete = s.getBoolean("complete", false);
						// When the collections run out, the page is topped up with assets and the
						// next cursor points into the asset list.
						if(complete) {
							long lSize = s.getLongPath("cursor/count");
							XmlElement minEl = EntryQuery.listEntries(server, group, 100 - lSize, new Allowance(false, 0));
							long cto = minEl.getLongPath("cursor/to");
							
							cursors.add(new Allowance(false, cto));
						}
						else {
							long cto = s.getLongPath("cursor/to");
							cursors.add(new Allowance(csr.isAllowed(), cto));
						}
					}
					else {
						long cto = s.getLongPath("cursor/to");
						cursors.add(new Allowance(csr.isAllowed(), cto));
					}
				} catch (Throwable e) {
					// Any failure falls back to the start of the first page.
					return new Allowance(true, 0);
				}
			}
		}
		// found
		else {
			Allowance csr = (Allowance)cursors.get((int)pno - 1);
		}
		
		// The cursor for page pno is stored at index pno - 1.
		return (Allowance)cursors.get((int)pno - 1);
	}

	@Override
	public void onComplete() {
		EntryValue val = getValue();
		// Setting null and then the same value forces a value-change event so the cell redraws,
		// even though the object is unchanged.
		setValue(null);
		setValue(val);
	}
}
