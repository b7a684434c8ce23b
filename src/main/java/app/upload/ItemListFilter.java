/*
 * Filters by a list of names: a path or a whole stream's text is accepted when it equals an item,
 * ignoring case. resolve and contains always return null and false, setListener does nothing, and
 * the index is simply stored.
 */
package app.upload;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class ItemListFilter implements ItemFilter {
 
	private ItemList items;


	private String name;

	private int index;

	public ItemListFilter(String pattern) {
		this.name = pattern;
	}

	/**
	 * Copies the list into an ItemList sized to it; a null list throws on size().
	 */
	public void setItems(List logItems) {
		items = new ItemList(logItems.size(), logItems);
	}

	public List getItems() {
		// Before setItems is called this returns an empty list, so every check fails.
		return items != null ? items.asList() : new ArrayList<>();
	}

	public void setIndex(int index) {
		this.index = index;

	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}


	@Override
	public boolean accepts(String path) {

		return containsItem(this, path, false);
	}

	@Override
	public void setListener(ItemListener listener) {
	}

	@Override
	public String resolve(String id, String path, String rootId) {

		return null;
	}

	@Override
	public boolean contains(String id) {

		return false;
	}

	@Override
	public boolean acceptsReader(Reader reader) throws IOException {
		return matchesStream(this, reader);
	}


	/**
	 * Compares ignoring case, so items ["Report.csv"] accept "report.CSV"; a null item is always
	 * rejected.
	 */
	public boolean containsItem(ItemFilter filter, String item, boolean cached) {


		if (item == null) {
			return false;
		}

		List<String> names = getItems();

		if (!names.stream().anyMatch(item::equalsIgnoreCase)) {
			return false;
		}

		return true;
	}

	public boolean matchesItem(ItemListFilter itemListFilter, String item) {

		if (itemListFilter == null) {
			return containsItem(null, item, false);
		}

		return containsItem(itemListFilter, item, false);

	}

	public boolean matchesStream(ItemListFilter filter, Reader reader) throws IOException {
		if (reader == null) {
			return false;
		}
		// Reads the reader in 8192-character chunks until it returns -1, then closes it. The whole
		// text must equal one item, so "a.txt" followed by a newline does not match an item
		// "a.txt".
		char[] cbuf = new char[8192];
		StringBuilder sb = new StringBuilder();
		int read = 0;
		while ((read = reader.read(cbuf, 0, cbuf.length)) != -1) {
			sb.append(cbuf, 0, read);
		}
		reader.close();

		if (!this.matchesItem(filter, sb.toString())) {
			return false;
		}

		return true;
	}

}
