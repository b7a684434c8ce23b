/*
 * Placeholder tree value with no folder that describes a count and total byte size of remaining
 * entries. Only counts above 1 use "entries", so both 0 and 1 read "entry". Each getDescription
 * call builds a new property.
 */
package app.upload;

import javafx.beans.property.SimpleStringProperty;

public class RemainingEntriesItem extends EntryValue {
	private long entryCount;
	private long totalSize;

	public RemainingEntriesItem(long entryCount, long totalSize) {
		super(null);
		this.entryCount = entryCount;
		this.totalSize = totalSize;
	}

	public SimpleStringProperty getDescription() {
		String description = "Remaining " + String.valueOf(entryCount) + (entryCount > 1L ? " entries of size " : " entry of size ");
		description += SizeFormat.formatBytes(totalSize) + " to be shown in the directory...";
		return new SimpleStringProperty(description);
	}
}
