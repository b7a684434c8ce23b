/*
 * MessagePanel built from a licence that keeps a reference to its mapper.
 */
package app.upload;

class LicenceTask extends MessagePanel {

	final LicenceMapper mapper;

	LicenceTask(LicenceMapper mapper, Licence licence) {
		super(licence);
		this.mapper = mapper;
	}

}
