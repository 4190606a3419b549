/*
 * Tree node standing for a security device and holding its ISecurityDevice handle. The handle is
 * transient, so it is not serialized with the model and is null after deserialization until
 * setSecurityDevice is called again.
 */
package at.asit.cce.gui.presenter.managers.common.model.securitydevice;

import at.asit.cce.api.securitydevice.ISecurityDevice;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

public class SecurityDeviceModel extends BasicModel {

	private static final long serialVersionUID = 1320878465685177187L;
	protected transient ISecurityDevice securityDevice;

	/**
	 * The default constructor for a DeviceModel
	 * 
	 * @param name
	 *            The name for this security device
	 */
	public SecurityDeviceModel(String name) {
		super(name);
		// Device nodes clear the base flag multipleObjectsWithSameName.
		multipleObjectsWithSameName = false;
	}

	public ISecurityDevice getSecurityDevice() {
		return securityDevice;
	}

	public void setSecurityDevice(ISecurityDevice securityDevice) {
		this.securityDevice = securityDevice;
	}
}
