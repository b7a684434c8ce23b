/*
 * Mapper that wraps each Licence in a LicenceTask panel; the untyped map casts its argument.
 */
package app.upload;

class LicenceMapper implements Mapper {

	final ShareableView view;

	LicenceMapper(ShareableView view) {
		this.view = view;
	}

	public MessagePanel map(Licence licence) {
		return new LicenceTask(this, licence);
	}

	@Override
	public Object map(Object v) {
		return map((Licence) v);
	}

}
