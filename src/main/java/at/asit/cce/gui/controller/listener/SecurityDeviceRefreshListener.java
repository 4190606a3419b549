/*
 * Forwards every event it receives, whatever its type, to the configured ISecurityDeviceChanger.
 */
package at.asit.cce.gui.controller.listener;

import at.asit.cce.gui.controller.events.ICCEEvent;

public class SecurityDeviceRefreshListener extends BasicListener {

	protected ISecurityDeviceChanger securityDeviceChanger;

	public SecurityDeviceRefreshListener() {
		super();
	}


	@Override
	public void handleCCEEvent(ICCEEvent cceEvent) {
		// The changer must be set before any event arrives, otherwise this throws
		// NullPointerException.
		securityDeviceChanger.updateSecurityDevices(cceEvent);
	}


	public ISecurityDeviceChanger getSecurityDeviceChanger() {
		return securityDeviceChanger;
	}


	public void setSecurityDeviceChanger(ISecurityDeviceChanger securityDeviceChanger) {
		this.securityDeviceChanger = securityDeviceChanger;
	}

}
