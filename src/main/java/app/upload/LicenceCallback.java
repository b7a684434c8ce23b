package app.upload;

/** Maps each licence element of a shareable's description to a Licence. */
public class LicenceCallback implements Mapper<XmlElement, Licence> {

	/** share: the shareable the licences belong to. */
	public LicenceCallback(Share share) {
	}

	@Override
	public Licence map(XmlElement licence) {
		return new Licence(licence);
	}
}
