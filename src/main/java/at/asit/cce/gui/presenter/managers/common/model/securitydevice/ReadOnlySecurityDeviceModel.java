package at.asit.cce.gui.presenter.managers.common.model.securitydevice;

/**
 * Adds no behaviour to SecurityDeviceModel. Only the type sets it apart.
 */
public class ReadOnlySecurityDeviceModel extends SecurityDeviceModel {

	private static final long serialVersionUID = -3319400159058475441L;

	/**
	 * The default constructor for an read-only security device
	 * 
	 * @param name
	 *            The name of this security device
	 */
	public ReadOnlySecurityDeviceModel(String name) {
		super(name);
	}

}
