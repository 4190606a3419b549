package at.asit.cce.gui.presenter.managers.common.model.securitydevice;

/**
 * Adds no behaviour to the read-only device model. Only the type sets it apart.
 */
public class APDUDeviceModel extends ReadOnlySecurityDeviceModel {

	private static final long serialVersionUID = 6087192181025429012L;

	/**
	 * The default constructor for an read-only security device
	 * 
	 * @param name
	 *            The name of this security device
	 */
	public APDUDeviceModel(String name) {
		super(name);
	}

}
