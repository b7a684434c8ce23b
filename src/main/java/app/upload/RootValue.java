package app.upload;

/**
 * Special root group value
 */
public class RootValue extends EntryValue {

	public RootValue() {
		// The root has no listing entry, so it registers with nothing.
		super(null);
	}
}
