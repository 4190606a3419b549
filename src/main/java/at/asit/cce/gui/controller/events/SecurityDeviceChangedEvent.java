/*
 * Event carrying the security device model that changed; the model is null until
 * setSecurityDeviceModel is called.
 */
package at.asit.cce.gui.controller.events;

import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;

public class SecurityDeviceChangedEvent implements ICCEEvent {

	protected SecurityDeviceModel securityDeviceModel;

	public SecurityDeviceModel getSecurityDeviceModel() {
		return securityDeviceModel;
	}

	public void setSecurityDeviceModel(SecurityDeviceModel securityDeviceModel) {
		this.securityDeviceModel = securityDeviceModel;
	}
	
	
	
}
