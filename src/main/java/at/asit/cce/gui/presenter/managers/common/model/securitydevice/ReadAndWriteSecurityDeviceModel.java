/*
 * Model for a writable security device that copies key additions and removals in the tree onto the
 * underlying ISecurityDeviceRW and commits them. Only SoftwareKeyModel nodes are written to the
 * device. Any other model type, a parent that is not a writable device model, or a
 * SecurityDeviceException makes the hook return false.
 */
package at.asit.cce.gui.presenter.managers.common.model.securitydevice;

import at.asit.cce.api.securitydevice.ISecurityDeviceRW;
import at.asit.cce.api.securitydevice.SecurityDeviceException;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

public class ReadAndWriteSecurityDeviceModel extends SecurityDeviceModel {

	private static final long serialVersionUID = 7074898392767586490L;

	/**
	 * The default constructor for a writable security device
	 * 
	 * @param name
	 *            The name of this security device
	 */
	public ReadAndWriteSecurityDeviceModel(String name) {
		super(name);
	}

	@Override
	protected boolean addToUnderlyingObject(BasicModel addedModel) {
		// Only SoftwareKeyModel is accepted, because it is the model type here that holds a
		// CCEKeyAndCertificate the device can store.
		if (!(addedModel instanceof SoftwareKeyModel)) {
			return false;
		}
		SoftwareKeyModel keyModel = (SoftwareKeyModel) addedModel;
		// The cast assumes the device set on this model implements the writable interface.
		ISecurityDeviceRW secDev = (ISecurityDeviceRW) this
				.getSecurityDevice();
		try {
			secDev.addKey(keyModel.getCceKeyAndCertificate());
			// commit follows addKey so the new key is persisted; a failure in either is logged and
			// reported as false.
			secDev.commit();
		} catch (SecurityDeviceException e) {
			logger.error("Cannot add key " + keyModel.getName()
					+ " to securitydevice: " + secDev.getLabel());
			return false;
		}
		return true;
	}

	@Override
	protected boolean removeFromUnderlyingObject(BasicModel removedModel) {
		if (!(removedModel instanceof SoftwareKeyModel)) {
			return false;
		}
		SoftwareKeyModel keyModel = (SoftwareKeyModel) removedModel;
		// The device is taken from the removed key's parent rather than from this model, so
		// removal only works when that parent is a writable device model.
		SecurityDeviceModel parent = (SecurityDeviceModel) removedModel
				.getParent();
		if (!(parent instanceof ReadAndWriteSecurityDeviceModel)) {
			return false;
		}
		ReadAndWriteSecurityDeviceModel secDevModel = (ReadAndWriteSecurityDeviceModel) parent;
		ISecurityDeviceRW secDev = (ISecurityDeviceRW) secDevModel
				.getSecurityDevice();
		try {
			// Keys are removed by the id of their key-and-certificate, then the device is
			// committed.
			secDev.removeKey(keyModel.getCceKeyAndCertificate().getId());
			secDev.commit();
		} catch (SecurityDeviceException e) {
			logger.error("Cannot remoce key " + keyModel.getName()
					+ " to securitydevice: " + secDev.getLabel());
			return false;
		}
		return true;
	}

}
