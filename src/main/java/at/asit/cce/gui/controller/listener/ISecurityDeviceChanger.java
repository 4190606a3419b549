package at.asit.cce.gui.controller.listener;

import at.asit.cce.gui.controller.events.ICCEEvent;

/**
 * This classes implementing this interface can caused to update the {@link SecurityDeviceModel}
 * 
 *
 */
public interface ISecurityDeviceChanger {
	
	/**
	 * manage updates on the securityDeviceModel of the class
	 * 
	 * @param cceEvent
	 */
	public void updateSecurityDevices(ICCEEvent cceEvent);

}
