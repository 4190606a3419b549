package at.asit.cce.gui.presenter.managers.common.model.securitydevice;

/**
 * A software keystore. It inherits the adding and removing of software keys from the read-write
 * device model.
 */
public class SoftwareKeyStoreModel extends ReadAndWriteSecurityDeviceModel {

	private static final long serialVersionUID = -772635434011302754L;

	/**
	 * The default constructor for a software security device
	 * 
	 * @param name
	 *            The name of this security device
	 */
	public SoftwareKeyStoreModel(String name) {
		super(name);
	}
}
