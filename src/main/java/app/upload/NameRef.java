package app.upload;

/**
 * A NameRef is used to hold a Name and Reference combination together with
 * the text displayed for it.
 */
public class NameRef {

	private String name;
	private String ref;
	private String displayText;

	/**
	 * Returns the text of the name ref, as displayed in the user interface.
	 *
	 * @return the display text for the name ref.
	 */
	@Override
	public String toString() {
		return displayText;
	}

	public String getName() {
		return name;
	}

	public String getRef() {
		return ref;
	}

	/**
	 * Checks if the other NameRef equals this one.
	 * Equality is determined on the basis of the content of the name fields,
	 * however if passed a string, then the string is compared to the name.
	 *
	 * @param other Can either be a NameRef or a String.
	 * @return <code>True</code> if the other equals this name ref.
	 */
	@Override
	public boolean equals(Object other) {
		// A null argument is never equal. A String is compared to the
		// name. Any other type is not equal.
		if (other == null) {
			return false;
		} else if (other instanceof String) {
			String s = (String) other;
			return StringUtil.equal(this.name, s);
		} else if (other instanceof NameRef) {
			NameRef r = (NameRef) other;
			return StringUtil.equal(this.name, r.getName());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
