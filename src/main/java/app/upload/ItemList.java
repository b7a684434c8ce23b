package app.upload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A fixed list of items (dictionary terms), copied when made and read-only afterwards.
 */
public class ItemList {

	private final List items;

	public ItemList(int size, List items) {
		this.items = new ArrayList(size);
		this.items.addAll(items);
	}

	public List asList() {
		return Collections.unmodifiableList(items);
	}
}
