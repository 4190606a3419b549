/*
 * Keeps an ordered list of security devices and answers which of them hold the key for an issuer
 * and serial number, a certificate or a recipient info, by asking each device in turn. An optional
 * check list set by setCheckDevices, when non-null, replaces the full list in these searches; the
 * certificate variants reach it because they convert each certificate to an issuer and serial
 * number and reuse the IAS search. The Vector variants run the single search per element and merge
 * the results in a HashSet, so duplicates are dropped and the result order is not the list order.
 * The list is also managed by index, label or instance, and the index-based methods rely on its
 * order.
 */
package at.asit.cce.api.securitydevice.handler;

import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.securitydevice.ISecurityDevice;
import at.asit.cce.api.securitydevice.SecurityDeviceException;

import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.RecipientInfo;
import iaik.x509.X509Certificate;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Implementation of {@link SecurityDeviceHandler}.
 */
public class StandardSecurityDeviceHandler implements SecurityDeviceHandler {
	Logger logger = Logger.getLogger(this.getClass().getName());
	/**
	 * Order matters: indices in add, remove and get, and the numbers in listSecurityDevices, all
	 * refer to positions in this Vector.
	 */
	Vector<ISecurityDevice> securityDevices = new Vector<ISecurityDevice>();
	/**
	 * Null means search all registered devices; a non-null but empty Vector means no device is
	 * searched and every lookup returns empty.
	 */
	Vector<ISecurityDevice> securityDeviceToCheck;

	public StandardSecurityDeviceHandler() {
	}

	public Vector<ISecurityDevice> getSecurityDevices() {
		// Returns the internal Vector itself, not a copy and not the check list, so changes made
		// by the caller alter the managed devices.
		return this.securityDevices;
	}

	public Vector<ISecurityDevice> getSecurityDevicesByCert(
			X509Certificate cert) throws FileEncryptionException {
		return getSecurityDevicesByIAS(new IssuerAndSerialNumber(cert));
	}

	public Vector<ISecurityDevice> getSecurityDevicesByCert(
			Vector<X509Certificate> set) throws FileEncryptionException {
		// A device found for several certificates is kept once, because the HashSet drops
		// duplicates by equals and hashCode.
		HashSet<ISecurityDevice> matchingDevices = new HashSet<ISecurityDevice>();

		Enumeration<X509Certificate> certEnumr = set.elements();
		while (certEnumr.hasMoreElements()) {
			Vector<ISecurityDevice> tempDevices = getSecurityDevicesByIAS(new IssuerAndSerialNumber(
					certEnumr.nextElement()));
			matchingDevices.addAll(tempDevices);
		}
		return new Vector<ISecurityDevice>(matchingDevices);
	}

	public Vector<ISecurityDevice> getSecurityDevicesByIAS(
			IssuerAndSerialNumber sn) throws FileEncryptionException {
		Enumeration<ISecurityDevice> secEnumr = null;
		//If we have some specific security devices to check
		if (this.securityDeviceToCheck != null) {
			secEnumr = this.securityDeviceToCheck.elements();
		} else {
			secEnumr = this.securityDevices.elements();
		}

		Vector<ISecurityDevice> matchingDevices = new Vector<ISecurityDevice>();
		while (secEnumr.hasMoreElements()) {
			ISecurityDevice securityDevice = secEnumr.nextElement();
			try {
				if (securityDevice.hasKeyForIAS(sn)) {
					matchingDevices.add(securityDevice);
				}
			} catch (SecurityDeviceException exception) {
				// A device that fails is logged at info level and skipped, so one broken device
				// does not stop the others from being checked.
				logger.info("There was a problem with a security device",
						exception);
			}
		}
		return matchingDevices;
	}

	public Vector<ISecurityDevice> getSecurityDevicesByIAS(
			Vector<IssuerAndSerialNumber> set) throws FileEncryptionException {
		// Union of the per-IAS results; an empty input Vector gives an empty result.
		HashSet<ISecurityDevice> matchingDevices = new HashSet<ISecurityDevice>();

		Enumeration<IssuerAndSerialNumber> iasEnumr = set.elements();
		while (iasEnumr.hasMoreElements()) {
			Vector<ISecurityDevice> tempDevices = getSecurityDevicesByIAS(iasEnumr
					.nextElement());
			matchingDevices.addAll(tempDevices);
		}
		return new Vector<ISecurityDevice>(matchingDevices);
	}

	public Vector<ISecurityDevice> getSecurityDevicesByRecipientInfo(
			RecipientInfo info) throws FileEncryptionException {
		Enumeration<ISecurityDevice> secEnumr = null;
		//If we have some specific security devices to check
		if (this.securityDeviceToCheck != null) {
			secEnumr = this.securityDeviceToCheck.elements();
		} else {
			secEnumr = this.securityDevices.elements();
		}

		Vector<ISecurityDevice> matchingDevices = new Vector<ISecurityDevice>();
		while (secEnumr.hasMoreElements()) {
			ISecurityDevice securityDevice = secEnumr.nextElement();
			try {
				// Same selection of devices as the IAS search: the check list when set, otherwise
				// all registered devices.
				if (securityDevice.hasKeyForRecipientInfo(info)) {
					matchingDevices.add(securityDevice);
				}
			} catch (SecurityDeviceException exception) {
				logger.info("There was a problem with a security device",
						exception);
			}
		}
		return matchingDevices;
	}

	public Vector<ISecurityDevice> getSecurityDevicesByRecipientInfo(
			Vector<RecipientInfo> info) throws FileEncryptionException {
		// Union of the per-info results with duplicates removed; the order is taken from the
		// HashSet.
		HashSet<ISecurityDevice> matchingDevices = new HashSet<ISecurityDevice>();

		Enumeration<RecipientInfo> recEnumr = info.elements();
		while (recEnumr.hasMoreElements()) {
			Vector<ISecurityDevice> tempDevices = getSecurityDevicesByRecipientInfo(recEnumr
					.nextElement());
			matchingDevices.addAll(tempDevices);
		}
		return new Vector<ISecurityDevice>(matchingDevices);
	}

	/* (non-Javadoc)
	 * @see at.asit.cce.api.securitydevice.handler.SecurityDeviceHandler#listSecurityDevices()
	 */
	public String listSecurityDevices() {
		logger.debug("Listing security devices");

		Enumeration<ISecurityDevice> enumer = this.securityDevices.elements();
		// Example: two devices labelled A and B give "Device 1: A\nDevice 2: B\n"; with no devices
		// the result is "".
		String securityDevices = "";

		int i = 1;
		ISecurityDevice tempSecurityDevice;
		while (enumer.hasMoreElements()) {
			tempSecurityDevice = enumer.nextElement();
			securityDevices += "Device " + i + ": "
					+ tempSecurityDevice.getLabel() + "\n";
			i++;

		}
		return securityDevices;
	}

	/* (non-Javadoc)
	 * @see at.asit.cce.api.securitydevice.handler.SecurityDeviceHandler#addSecurityDevice(at.asit.cce.api.securitydevice.ISecurityDevice, int)
	 */
	public void addSecurityDevice(ISecurityDevice securityDevice, int atIndex) {
		logger.debug("Trying to add security device at index: " + atIndex);

		// Example with three devices: index 5 or -1 appends at position 3, while index 1 inserts
		// there and shifts the old entries at 1 and 2 to 2 and 3.
		if (atIndex >= this.securityDevices.size()) {
			this.securityDevices.add(securityDevice);
		} else if (atIndex < 0) {
			this.securityDevices.add(securityDevice);
		} else {
			this.securityDevices.insertElementAt(securityDevice, atIndex);
		}

	}

	/* (non-Javadoc)
	 * @see at.asit.cce.api.securitydevice.handler.SecurityDeviceHandler#removeSecurityDevice(int)
	 */
	public void removeSecurityDevice(int atIndex) {
		logger.debug("Removing security device at index: " + atIndex);

		// Unlike addSecurityDevice, an index outside 0..size-1 is not adjusted, and Vector.remove
		// throws ArrayIndexOutOfBoundsException.
		this.securityDevices.remove(atIndex);
	}

	/* (non-Javadoc)
	 * @see at.asit.cce.api.securitydevice.handler.SecurityDeviceHandler#getSecurityDevice(int)
	 */
	public ISecurityDevice getSecurityDevice(int atIndex)
			throws FileEncryptionException {
		// Valid indices are 0 to size-1; with no devices, every index throws
		// IllegalArgumentException.
		if (atIndex < 0 || atIndex > (securityDevices.size() - 1)) {
			throw new IllegalArgumentException("Device at position " + atIndex
					+ " does not exist");
		}
		return this.securityDevices.elementAt(atIndex);
	}

	/* (non-Javadoc)
	 * @see at.asit.cce.api.securitydevice.handler.SecurityDeviceHandler#addSecurityDevice(at.asit.cce.api.securitydevice.ISecurityDevice)
	 */
	public void addSecurityDevice(ISecurityDevice securityDevice) {
		// Appends without checking for duplicates, so the same device can be registered twice.
		this.securityDevices.add(securityDevice);
	}
	
	/* (non-Javadoc)
	 * @see at.asit.cce.api.securitydevice.handler.SecurityDeviceHandler#getSecurityDevice(java.lang.String)
	 */
	public ISecurityDevice getSecurityDevice(String label) {
		for(ISecurityDevice securityDevice : this.securityDevices) {
			// Returns the first device whose label equals the argument; a null argument never
			// matches, so the result is null.
			if (securityDevice.getLabel().equals(label)) {
				return securityDevice;
			}
		}
		
		return null;
	}
	
	/* (non-Javadoc)
	 * @see at.asit.cce.api.securitydevice.handler.SecurityDeviceHandler#removeSecurityDevice(java.lang.String)
	 */
	public void removeSecurityDevice(String label) {
		ISecurityDevice securityDevice = this.getSecurityDevice(label);
		// If no label matches, null is passed on, and the remove call leaves the list unchanged.
		this.securityDevices.remove(securityDevice);
	}
	
	/* (non-Javadoc)
	 * @see at.asit.cce.api.securitydevice.handler.SecurityDeviceHandler#removeSecurityDevice(at.asit.cce.api.securitydevice.ISecurityDevice)
	 */
	public void removeSecurityDevice(ISecurityDevice securityDevice) {
		// Removes only the first entry equal to the given device; a device registered twice keeps
		// its second entry.
		this.securityDevices.remove(securityDevice);
	}

	/* (non-Javadoc)
	 * @see at.asit.cce.api.securitydevice.handler.SecurityDeviceHandler#getLockedDevices()
	 */
	public Vector<ISecurityDevice> getLockedDevices() {
		Vector<ISecurityDevice> lockedDevices = new Vector<ISecurityDevice>();
		
		if(this.securityDevices == null) {
			return lockedDevices;
		}

		for(ISecurityDevice securityDevice:this.securityDevices) {
			// Locked devices are collected in list order, using each device's own isLocked.
			if(securityDevice.isLocked()) {
				lockedDevices.add(securityDevice);
			}
		}
		return lockedDevices;
	}

	public void setCheckDevices(Vector<ISecurityDevice> checkDevices) {
		// Stores the caller's Vector itself, so later changes to it change which devices are
		// searched; passing null returns to searching all registered devices.
		this.securityDeviceToCheck = checkDevices;
	}
}
