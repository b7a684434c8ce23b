/*
 * Wraps the root ProgressGroup as a tree value that always reports being a collection.
 */
package app.upload;

public class RootItemData extends EntryValue {
	public RootItemData(ProgressGroup container) {
		super(container);
	}

	@Override
	public boolean isCollection() {
		return true;
	}
}
