/*
 * Carries security device models, a vector named decryptableContainerModels and two flags,
 * unlockDevices and lockedDevices. The constructor creates the container vector empty, while the
 * device vector stays null until setSecurityDeviceModels is called. Both flags default to false,
 * and every getter returns the stored object itself rather than a copy.
 */
package at.asit.cce.gui.controller.commands.manager;

import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;

import java.util.Vector;

public class SearchForMatchingSecurityDevicesCommand extends BasicManagerCommand {

	protected Vector<SecurityDeviceModel> securityDeviceModels;
	
	protected Vector<EncryptedContainerModel> decryptableContainerModels;

	protected boolean unlockDevices;
	
	protected boolean lockedDevices;
	
	/**
	 * Only the container vector is created here, so getDecryptableContainerModels returns null
	 * only if a setter passed null.
	 */
	public SearchForMatchingSecurityDevicesCommand() {
		decryptableContainerModels = new Vector<EncryptedContainerModel>();
	}
	
	public Vector<EncryptedContainerModel> getDecryptableContainerModels() {
		return decryptableContainerModels;
	}



	public void setDecryptableContainerModels(Vector<EncryptedContainerModel> decryptableContainerModels) {
		this.decryptableContainerModels = decryptableContainerModels;
	}

	public Vector<SecurityDeviceModel> getSecurityDeviceModels() {
		return securityDeviceModels;
	}

	public void setSecurityDeviceModels(Vector<SecurityDeviceModel> securityDeviceModels) {
		this.securityDeviceModels = securityDeviceModels;
	}

	public boolean isUnlockDevices() {
		return unlockDevices;
	}

	public void setUnlockDevices(boolean unlockDevices) {
		this.unlockDevices = unlockDevices;
	}

	public boolean isLockedDevices() {
		return lockedDevices;
	}

	public void setLockedDevices(boolean lockedDevices) {
		this.lockedDevices = lockedDevices;
	}

}
