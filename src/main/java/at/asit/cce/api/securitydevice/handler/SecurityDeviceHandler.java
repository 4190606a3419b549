package at.asit.cce.api.securitydevice.handler;

import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.securitydevice.ISecurityDevice;

import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.RecipientInfo;
import iaik.x509.X509Certificate;

import java.util.Vector;

/**
 * Managing security devices on which the key needed for the current operation
 * could be present.
 */
public interface SecurityDeviceHandler {
	
	/**
	 * Returns any security devices which might have the needed key
	 * 
	 * @param sn The target IAS for which the keys are needed
	 * @return The matching devices
	 */
	public Vector<ISecurityDevice> getSecurityDevicesByIAS(IssuerAndSerialNumber sn) throws FileEncryptionException;
	
	/**
	 * Returns any security devices which might have the needed key
	 * 
	 * @param set The target IASs for which the keys are needed
	 * @return The matching devices
	 */
	public Vector<ISecurityDevice> getSecurityDevicesByIAS(Vector<IssuerAndSerialNumber> set) throws FileEncryptionException;
	
	/**
	 * Returns any security devices which might have the needed key
	 * 
	 * @param cert The target certificate for which the keys are needed
	 * @return The matching devices
	 */
	public Vector<ISecurityDevice> getSecurityDevicesByCert(X509Certificate cert) throws FileEncryptionException;
	
	/**
	 * Returns any security devices which might have the needed key
	 * 
	 * @param set The target certificates for which the keys are needed
	 * @return The matching devices
	 */
	public Vector<ISecurityDevice> getSecurityDevicesByCert(Vector<X509Certificate> set) throws FileEncryptionException;
	
	/**
	 * Return a matching security device for the given recipient info
	 * 
	 * @param recipientInfo containing the required keys
	 * @return matching security devices
	 */
	public Vector<ISecurityDevice> getSecurityDevicesByRecipientInfo(RecipientInfo recipientInfo) throws FileEncryptionException;
	
	/**
	 * Return a matching security device for the given recipient info.
	 * 
	 * @param info containing the required keys
	 * @return matching security devices
	 */
	public Vector<ISecurityDevice> getSecurityDevicesByRecipientInfo(Vector<RecipientInfo> info) throws FileEncryptionException;
	
	/**
	 * sets devices which are checked in the getSecurityDevicesByX methods
	 */
	public void setCheckDevices(Vector<ISecurityDevice> checkDevices);
	
	/**
	 * Returns all managed devices
	 */
	public Vector<ISecurityDevice> getSecurityDevices() throws FileEncryptionException;
	
	/**
	 * Gets the security device at the given position.
	 */
	public ISecurityDevice getSecurityDevice(int position) throws FileEncryptionException;
	
	/**
	 * Gets the security device with the given label.
	 */
	public ISecurityDevice getSecurityDevice(String label);
	
	/**
	 * Returns all locked devices
	 */
	public Vector<ISecurityDevice> getLockedDevices();
	
	/**
	 * List the security devices.
	 */
	public String listSecurityDevices();

	/**
	 * Adds a security device.
	 * 
	 * @param atIndex
	 *            Index to add device at
	 */
	public void addSecurityDevice(ISecurityDevice securityDevice, int atIndex);

	/**
	 * Adds a security device.
	 */
	public void addSecurityDevice(ISecurityDevice securityDevice);
	
	/**
	 * Removes a security device.
	 * 
	 * @param atIndex
	 *            Index to remove device at
	 */
	public void removeSecurityDevice(int atIndex);

	/**
	 * Removes a security device.
	 * 
	 * @param label Label of device
	 */
	public void removeSecurityDevice(String label);
	
	/**
	 * Removes a security device.
	 */
	public void removeSecurityDevice(ISecurityDevice securityDevice);

}
