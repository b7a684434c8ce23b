/*
 * Holds a named copy of a list together with a size, an index and a count that callers set and
 * read.
 */
package app.upload;

import java.util.List;

public class ListCursor {

	private ItemList items;

	private int size;

	/**
	 * -1 means no position has been set yet.
	 */
	private int index = -1;

	private int count = 0;
	
	private String name;

	/**
	 * The size is stored separately from the list's length.
	 */
	public ListCursor(String name, List logItems, int size) {
		this.name = name;
		items = new ItemList(logItems.size(), logItems);
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return size;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Sets size to 1, not to the value given to the constructor.
	 */
	public void reset() {
		size = 1;
		index = -1;
		count = 0;
	}

	
}
