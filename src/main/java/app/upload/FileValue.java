package app.upload;

/**
 * Represents a Asset.
 */
public class FileValue extends EntryValue {

	public FileValue(ProgressItem data) {
		// The item itself serves as the folder, so its completion events reach this value.
		super(data);
	}
}
