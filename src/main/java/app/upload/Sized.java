package app.upload;

/**
 * Sized is an interface for objects that have an intrinsic length or size.
 */
public interface Sized {

	/**
	 * Returns the size of the object.
	 *
	 * @return the size of the object.
	 */
	public long size();

}
